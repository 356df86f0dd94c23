/*
 * Turns a TypedRequest into an HTTP request using the current ApiConfig. A non-streaming request
 * becomes a GET whose URL carries the form parameters, encoded at once through FormJsonWriter. A
 * streaming request becomes a POST whose body is a FormRequestBody inside a GzipEntity, and that
 * body is encoded only when the client writes it. Both paths resolve apiok URIs against the config
 * endpoints and call RequestChecks.prepareVersion first, so missing keys fail before anything is
 * sent. The config is volatile and setConfig can replace it at any time.
 */
package app.http;

import android.net.Uri;

import app.execute.RequestChecks;
import app.gzip.GzipEntity;
import app.keys.AppKeys;
import app.model.ApiConfig;
import app.model.Credentials;
import app.model.Request;
import app.model.RequestException;
import app.model.TypedRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

/** Преобразует модель запроса в HTTP-запрос */
public final class ApiRequester {

    /**
     * Starts absent and is passed to every FormJsonWriter and FormRequestBody that this class
     * creates.
     */
    private volatile AppKeys.Option<String> paramCache = AppKeys.absent();

    /**
     * Starts absent and is handed to each ResponseListener.
     */
    private volatile AppKeys.Option<String> signatureCache = AppKeys.absent();

    /** Ключи и адреса API */
    private volatile ApiConfig config = ApiConfig.EMPTY;

    /**
     * Writes the whole form into memory, then decodes it as UTF-8. Separators, the hex sig and the
     * percent-encoded text are all ASCII, so the string is the finished query text.
     */
    private String encodeParams(Request request) throws RequestException {
        Credentials checked = RequestChecks.prepareVersion(config, request.getApiVersion());

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeBody(out, checked, paramCache, request);
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            // Writing to a ByteArrayOutputStream does not fail, and every Java platform supports
            // UTF-8, so this branch is not expected to run.
            throw new AssertionError(); // Не может быть
        }
    }

    /**
     * An apiok URI keeps its path and query but takes the scheme and authority of the endpoint
     * registered for its authority. A URI with any other scheme is returned as is.
     */
    private Uri resolveUri(Request request) {
        Uri uri = request.getUri();
        if (!uri.getScheme().equals("apiok")) {
            return uri;
        }

        Uri baseUri = config.getEndpoint(uri.getAuthority());
        if (baseUri == null) {
            throw new IllegalStateException("No uri in api config for generic authority \"" +
                uri.getAuthority() + "\"");
        }

        return uri.buildUpon()
            .scheme(baseUri.getScheme())
            .encodedAuthority(baseUri.getEncodedAuthority())
            .build();
    }

    /** Записывает параметры запроса, ключи и подпись в виде application/x-www-form-urlencoded */
    static void writeForm(FormJsonWriter writer, Request request) throws RequestException, IOException {
        // The order matters. begin() resets the digest and the key flags, and the request's own
        // parameters come next. writeAuthParams then adds any keys still missing, followed by a
        // sig over everything written so far. Parameters from afterWrite come after the sig and
        // are not covered by it. end() requires the writer to be back at top level.
        writer.begin();
        request.writeTo(writer);
        writer.writeAuthParams();
        request.afterWrite(writer);
        writer.end();
    }

    static void writeBody(OutputStream out, Credentials credentials, AppKeys.Option<String> paramCache, Request request)
        throws RequestException, IOException {
        writeForm(new FormJsonWriter(out, credentials, paramCache), request);
    }

    /**
     * Streaming selects POST with a lazily encoded body; otherwise the parameters go into the GET
     * URL.
     */
    HttpUriRequest buildRequest(TypedRequest<?> request) throws RequestException {
        HttpRequestBase httpRequest;
        if (request.isStreaming()) {
            String uri = resolveUri(request).toString();

            final HttpPost post = new HttpPost(uri);

            // Keys are checked now, so missing keys fail before sending. The body itself is only
            // encoded when FormRequestBody.writeTo is called.
            FormRequestBody body = new FormRequestBody(request, RequestChecks.prepareVersion(config, request.getApiVersion()), paramCache);
            post.setEntity(new GzipEntity(body));

            httpRequest = post;

        } else {
            httpRequest = new HttpGet(buildUrl(request));
        }

        // A ResponseListener is attached only when the request asks for one, and it is bound to
        // the HTTP request built here.
        if (request.hasListener()) {
            request.setListener(new ResponseListener(httpRequest, signatureCache));
        }

        return httpRequest;
    }

    public String buildUrl(Request request) throws RequestException {
        String baseUri = resolveUri(request).toString();
        String params = encodeParams(request);

        // An empty form leaves the URL without a trailing '?'.
        if (!params.isEmpty()) {
            baseUri = baseUri.concat("?").concat(params);
        }

        return baseUri;
    }

    public void setConfig(ApiConfig config) {
        this.config = config;
    }

}
