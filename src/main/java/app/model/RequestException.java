package app.model;

/** Ошибка генерации тела HTTP-запроса */
public class RequestException extends ApiException {
    /**
     * Also thrown when keys required by the request version are missing.
     */
    public RequestException(Throwable cause) {
        super(cause);
    }
}
