package app.task;

import android.net.Uri;

import app.model.JsonInput;
import app.model.RequestBody;
import app.model.RequestException;
import app.model.ResponseException;
import app.model.TypedRequest;

import java.io.IOException;

/**
 * Задача выгрузки: POST-запрос к методу API {@link #getName()}. Параметры тела пишет
 * {@link #writeBody}, имя метода идёт после них, поэтому имена тела должны быть меньше "method".
 */
public abstract class UploadTask<T> extends TypedRequest<T> {
    private static final Uri URI = Uri.parse("apiok://api/fb.do");

    public abstract void writeBody(RequestBody writer) throws RequestException, IOException;

    public abstract T execute(JsonInput input) throws ResponseException, IOException;

    public abstract int getPriority();

    public abstract boolean isRetryable();

    /** Имя метода API */
    public abstract String getName();

    @Override
    public int getApiVersion() {
        return 1;
    }

    @Override
    public Uri getUri() {
        return URI;
    }

    @Override
    public void writeTo(RequestBody output) throws RequestException, IOException {
        writeBody(output);
        output.writeName("method");
        output.writeString(getName());
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public T parse(JsonInput json) throws ResponseException, IOException {
        return execute(json);
    }
}
