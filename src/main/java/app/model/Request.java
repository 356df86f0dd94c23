package app.model;

import android.net.Uri;

import java.io.IOException;

/** Базовая модель запроса к API */
public abstract class Request {
    /** Версия API запроса */
    public abstract int getApiVersion();

    /** Адрес ресурса; схема apiok заменяется адресом из {@link ApiConfig} */
    public abstract Uri getUri();

    /** Пишет параметры HTTP-запроса */
    public abstract void writeTo(RequestBody output) throws RequestException, IOException;

    /** Вызывается после {@link #writeTo} и записи ключей */
    public void afterWrite(RequestBody output) {
    }
}
