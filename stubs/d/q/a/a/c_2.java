// Stand-in for androidx.tvprovider (not served): a TV home channel (Channel and its Builder),
// under the names its callers use, written as the platform's TvContract columns.
package d.q.a.a;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract;

public class c_2 {
    private final ContentValues values;

    c_2(ContentValues values) {
        this.values = values;
    }

    /** The values to insert into the channels table. */
    public ContentValues b() {
        return new ContentValues(values);
    }

    public static class a {
        private final ContentValues values = new ContentValues();

        public a e(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public a d(String displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public a b(Intent appLink) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, appLink.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public c_2 a() {
            return new c_2(values);
        }
    }
}
