package app.http;

import app.execute.EmptyJsonInput;
import app.execute.ResponseJsonInput;
import app.model.ApiConfig;
import app.model.ApiError;
import app.model.JsonInput;
import app.model.RequestException;
import app.model.ResponseException;
import app.model.TypedRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.util.EntityUtils;

/** Выполняет HTTP-запросы к API */
public final class ApiClient {
    /**
     * One shared header instance is added to every request.
     */
    private static final BasicHeader ACCEPT_HEADER = new BasicHeader("Accept", "application/json");

    private final ApiRequester requester = new ApiRequester();

    private final CloseableHttpClient httpClient;

    public ApiClient(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    private JsonInput openInput(HttpResponse response) throws IOException {
        HttpEntity content = response.getEntity();
        // With no content, or when getContentLength() is 0, parsers get EmptyJsonInput and see
        // peek() == 0.
        if (content == null || content.getContentLength() == 0) {
            return EmptyJsonInput.INSTANCE;
        }

        InputStream in = new BufferedInputStream(content.getContent());
        // A body of unknown length may still be empty
        in.mark(1);
        if (in.read() < 0) {
            return EmptyJsonInput.INSTANCE;
        }
        in.reset();
        Reader r = new InputStreamReader(in);
        return new ResponseJsonInput(r);
    }

    /**
     * @throws RequestException не удалось сгенерировать тело запроса
     */
    private HttpResponse send(HttpUriRequest request) throws RequestException, IOException {
        try {
            // A RequestException thrown inside FormRequestBody.writeTo arrives as an unchecked
            // WrappedRequestException and is rethrown here in its checked form.
            return httpClient.execute(request);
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
        HttpUriRequest httpRequest = requester.buildRequest(r);
        httpRequest.addHeader(ACCEPT_HEADER);

        HttpResponse response = send(httpRequest);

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
            EntityUtils.consumeQuietly(response.getEntity());
        }
    }

    /** Устанавливает конфиг */
    public void setConfig(ApiConfig config) {
        requester.setConfig(config);
    }
}
