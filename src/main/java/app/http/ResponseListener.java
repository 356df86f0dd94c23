package app.http;

import app.func.Options;
import app.listener.BaseRequestListener;
import n.a.a.a.q;

/**
 * Created by ApiRequester only for requests whose hasListener() returns true.
 */
final class ResponseListener extends BaseRequestListener {
    public ResponseListener(q request, Options.Option<String> signatureCache) {
    }
}
