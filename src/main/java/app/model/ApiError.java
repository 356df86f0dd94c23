/*
 * Builds an application-level error from a response that carries an Invocation-Error header. The
 * header value gives the code, and the body is read as a JSON object that may override the code
 * with error_code and supply error_msg. throwIfError throws the result. @SneakyThrows lets the
 * checked ApiError and any IOException escape without being declared.
 */
package app.model;

import android.util.JsonReader;

import java.io.InputStreamReader;

import lombok.SneakyThrows;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

/** Прикладная ошибка Api */
public class ApiError extends ApiException {
    private final int code;

    private final String message;

    public ApiError(int code, String message) {
        super(Integer.toString(code) + " " + message);

        this.code = code;
        this.message = message;
    }

    /** @return {@code null} если заголовок отсутствует */
    @SneakyThrows
    public static ApiError parse(HttpResponse response) {
        Header errorCodeHeader = response.getFirstHeader("Invocation-Error");
        if (errorCodeHeader == null) {
            // Нет ошибки
            return null;
        }

        // A non-numeric header value throws NumberFormatException.
        int code = Integer.parseInt(errorCodeHeader.getValue());

        String errorMsg = null;

        // The body must start with a JSON object. Unknown fields are skipped; a missing error_code
        // keeps the header's code, and a missing error_msg leaves the message null.
        JsonReader r = new JsonReader(new InputStreamReader(response.getEntity().getContent()));
        r.beginObject();

        while (r.hasNext()) {
            switch (r.nextName()) {
            default: r.skipValue(); break;

            case "error_code": code = r.nextInt(); break;

            case "error_msg": errorMsg = r.nextString(); break;
            }
        }

        r.endObject();
        r.close();

        return new ApiError(code, errorMsg);
    }

    @SneakyThrows
    public static void throwIfError(HttpResponse response) {
        ApiError apiError = parse(response);

        if (apiError != null) {
            throw apiError;
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the bare message, not the "code message" text passed to the superclass.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
