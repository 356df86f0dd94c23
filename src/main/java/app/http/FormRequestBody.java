package app.http;

import app.func.Options;
import app.model.Credentials;
import app.model.RequestException;
import app.model.TypedRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import n.a.a.a.k_2;

/**
 * Encodes the form when c() is called. The credentials were already checked when this object was
 * built.
 */
final class FormRequestBody implements k_2 {
	private final TypedRequest<?> request;

	/**
	 * Matches the encoding FormJsonWriter produces.
	 */
	private final n.a.a.a.e_2 contentTypeHeader = new n.a.a.a.s0.b("Content-Type", "application/x-www-form-urlencoded");

	private final Options.Option<String> paramCache;

	private final Credentials credentials;

	FormRequestBody(TypedRequest<?> request, Credentials credentials, Options.Option<String> paramCache) {
		this.request = request;
		this.credentials = credentials;
		this.paramCache = paramCache;
	}

	@Override
	public void c(OutputStream out) throws IOException {
		try {
			ApiRequester.writeBody(out, credentials, paramCache, request);
		} catch (RequestException e) {
			// Wrapped as unchecked because c() may only throw IOException. ApiClient.send unwraps
			// it.
			throw new WrappedRequestException(e);
		}
	}

	@Override
	public n.a.a.a.e_2 g() {
		return contentTypeHeader;
	}

	@Override
	public boolean i() {
		return request.isRepeatable();
	}

	@Override
	public InputStream j() {
		// j() is not supported; content comes only through c().
		throw new UnsupportedOperationException();
	}

	@Override
	public n.a.a.a.e_2 a() {
		return null;
	}

	@Override
	public boolean e() {
		return true;
	}

	@Override
	public boolean f() {
		return true;
	}

	@Override
	public long k() {
		// Always -1, because the form is never measured ahead of writing.
		return -1;
	}
}
