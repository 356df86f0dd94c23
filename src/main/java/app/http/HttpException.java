/*
 * Turns a non-200 response status into a checked ApiException. Its message joins the protocol
 * version, status code and reason phrase.
 */
package app.http;

import app.model.ApiException;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;

/** Ошибка HTTP-уровня */
public class HttpException extends ApiException {
    public HttpException(StatusLine statusLine) {
        super(statusLine.getProtocolVersion() + " " + statusLine.getStatusCode() + " " + statusLine.getReasonPhrase());
    }

    /** @throws HttpException если код ответа не 200(OK) */
    public static void checkStatus(HttpResponse response) throws HttpException {
        // Any code other than exactly 200 fails, including other 2xx codes such as 204.
        if (response.getStatusLine().getStatusCode() != 200) {
            throw new HttpException(response.getStatusLine());
        }
    }
}
