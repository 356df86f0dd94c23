/*
 * Common checked base for the HTTP, application, request and response errors.
 */
package app.model;

/** Базовое исключение HTTP-запроса */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
