package app.model;

import app.listener.RequestListener;

/** Запрос с заданным типом ответа */
public abstract class TypedRequest<T> extends Request
    implements ResponseParser<T> {
    /** Вызывается, если {@link #hasListener()} вернул true */
    public void setListener(RequestListener listener) {
    }

    public boolean hasListener() {
        return false;
    }

    /** true - параметры передаются в теле POST-запроса, иначе в адресе GET-запроса */
    public abstract boolean isStreaming();

    /**
     * Defaults to true. FormRequestBody returns this value from isRepeatable().
     */
    public boolean isRepeatable() {
        return true;
    }
}
