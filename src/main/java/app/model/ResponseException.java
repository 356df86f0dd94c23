package app.model;

/** Ошибка парсинга JSON ответа */
public class ResponseException extends ApiException {
    /**
     * Wraps JSON errors raised while reading a response body.
     */
    public ResponseException(Throwable cause) {
        super(cause);
    }
}
