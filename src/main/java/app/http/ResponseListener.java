/*
 * Listener that ApiRequester attaches to requests whose hasListener() returns true.
 */
package app.http;

import app.keys.AppKeys;
import app.listener.BaseRequestListener;
import cz.msebera.android.httpclient.HttpRequest;

final class ResponseListener extends BaseRequestListener {
    public ResponseListener(HttpRequest request, AppKeys.Option<String> signatureCache) {
    }
}
