package app.http;

import app.model.ApiException;
import n.a.a.a.f0;
import n.a.a.a.s;

/** Ошибка HTTP-уровня */
public class HttpException extends ApiException {
    public HttpException(f0 statusLine) {
        super(statusLine.a() + " " + statusLine.b() + " " + statusLine.c());
    }

    /** @throws HttpException если код ответа не 200(OK) */
    public static void checkStatus(s response) throws HttpException {
        // Any status other than 200 throws, including other 2xx codes.
        if (response.j0().b() != 200) {
            throw new HttpException(response.j0());
        }
    }
}
