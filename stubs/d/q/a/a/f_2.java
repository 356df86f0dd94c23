// Stand-in for androidx.tvprovider (not served): a preview program of a TV home channel
// (PreviewProgram and its Builder), under the names its callers use, written as the platform's
// TvContract columns.
package d.q.a.a;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;

public class f_2 {
    private final ContentValues values;

    f_2(ContentValues values) {
        this.values = values;
    }

    /** The values to insert into the preview programs table. */
    public ContentValues b() {
        return new ContentValues(values);
    }

    public static class a {
        private final ContentValues values = new ContentValues();

        public a g(long channelId) {
            values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public a e(int type) {
            values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public a b(String title) {
            values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public a c(Intent intent) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public a a(Uri posterArt) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, posterArt.toString());
            return this;
        }

        public f_2 f() {
            return new f_2(new ContentValues(values));
        }
    }
}
