package app.http;

import app.keys.AppKeys;
import app.model.Credentials;
import app.model.RequestException;
import app.model.TypedRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * Encodes the form when writeTo() is called. The credentials were already checked when this object was
 * built.
 */
final class FormRequestBody implements HttpEntity {
	private final TypedRequest<?> request;

	/**
	 * Matches the encoding FormJsonWriter produces.
	 */
	private final Header contentTypeHeader = new BasicHeader("Content-Type", "application/x-www-form-urlencoded");

	private final AppKeys.Option<String> paramCache;

	private final Credentials credentials;

	FormRequestBody(TypedRequest<?> request, Credentials credentials, AppKeys.Option<String> paramCache) {
		this.request = request;
		this.credentials = credentials;
		this.paramCache = paramCache;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		try {
			ApiRequester.writeBody(out, credentials, paramCache, request);
		} catch (RequestException e) {
			// Wrapped as unchecked because writeTo() may only throw IOException. ApiClient.send
			// unwraps it.
			throw new WrappedRequestException(e);
		}
	}

	@Override
	public Header getContentType() {
		return contentTypeHeader;
	}

	@Override
	public boolean isRepeatable() {
		return request.isRepeatable();
	}

	@Override
	public InputStream getContent() {
		// getContent() is not supported; content comes only through writeTo().
		throw new UnsupportedOperationException();
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public boolean isChunked() {
		return true;
	}

	@Override
	public boolean isStreaming() {
		return true;
	}

	@Override
	public long getContentLength() {
		// Always -1, because the form is never measured ahead of writing.
		return -1;
	}

	@Override
	public void consumeContent() {
	}
}
