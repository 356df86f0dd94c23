package app.http;

import app.execute.EmptyJsonInput;
import app.execute.ResponseJsonInput;
import app.model.ApiConfig;
import app.model.ApiError;
import app.model.JsonInput;
import app.model.RequestException;
import app.model.ResponseException;
import app.model.TypedRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import n.a.a.a.k_2;
import n.a.a.a.s;

/** Выполняет HTTP-запросы к API */
public final class ApiClient {
    /**
     * One shared header instance is added to every request.
     */
    private static final n.a.a.a.e_2 ACCEPT_HEADER = new n.a.a.a.s0.b("Accept", "application/json");

    private final ApiRequester requester = new ApiRequester();

    private final n.a.a.a.q0.i.e_2 httpClient;

    public ApiClient(n.a.a.a.q0.i.e_2 httpClient) {
        this.httpClient = httpClient;
    }

    private JsonInput openInput(s response) {
        k_2 content = response.g();
        // With no content, or when k() is 0, parsers get EmptyJsonInput and see peek() == 0.
        if (content == null || content.k() == 0) {
            return EmptyJsonInput.INSTANCE;
        }

        InputStream in = content.j();
        Reader r = new InputStreamReader(in);
        return new ResponseJsonInput(r);
    }

    /**
     * @throws RequestException не удалось сгенерировать тело запроса
     */
    private s send(n.a.a.a.j0.q.k_2 request) throws RequestException, IOException {
        try {
            // A RequestException thrown inside FormRequestBody.c arrives as an unchecked
            // WrappedRequestException and is rethrown here in its checked form.
            return httpClient.f(request);
        } catch (WrappedRequestException e) {
            throw e.getCause();
        }
    }

    /**
     * Выполняет запрос и разбирает ответ.
     * Ошибка из заголовка Invocation-Error бросается как {@link ApiError}.
     * @param r Информация о запросе к методу
     * @throws RequestException ошибка генерации HTTP-запроса
     * @throws HttpException HTTP-код ответа не 200
     * @throws ResponseException ошибка парсинга ответа
     */
    public <T> T execute(TypedRequest<? extends T> r) throws RequestException, ResponseException, HttpException, IOException {
        // Can throw RequestException before anything is sent.
        n.a.a.a.j0.q.k_2 httpRequest = requester.buildRequestBody(r);
        httpRequest.L(ACCEPT_HEADER);

        s response = send(httpRequest);

        try {
            // Status is checked before Invocation-Error, so a non-200 reply becomes HttpException
            // even if it carries an API error.
            HttpException.checkStatus(response);

            // Reads the body only when the header is present, and then throws, so the parser never
            // gets a consumed stream.
            ApiError.throwIfError(response);

            return r.parse(openInput(response));
        } finally {
            // Runs after success and after every exception raised once a response exists.
            n.a.a.a.y0.g_2.a(response.g());
        }
    }

    /** Устанавливает конфиг */
    public void setConfig(ApiConfig config) {
        requester.setConfig(config);
    }
}
