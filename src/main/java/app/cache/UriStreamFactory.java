/*
 * Declares creating a StreamFactory from a Uri and checking whether a Uri is supported.
 */
package app.cache;

import android.net.Uri;

public interface UriStreamFactory {
    StreamFactory createFactory(Uri uri);
    boolean canHandle(Uri uri);
}
