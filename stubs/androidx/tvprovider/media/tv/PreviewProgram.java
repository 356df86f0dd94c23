// Stand-in for androidx.tvprovider (not served): a preview program of a TV home channel
// (PreviewProgram and its Builder), written as the platform's TvContract columns.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;

public class PreviewProgram {
    private final ContentValues values;

    PreviewProgram(ContentValues values) {
        this.values = values;
    }

    /** The values to insert into the preview programs table. */
    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setChannelId(long channelId) {
            values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setType(int type) {
            values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public Builder setTitle(String title) {
            values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setIntent(Intent intent) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public Builder setPosterArtUri(Uri posterArt) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, posterArt.toString());
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(values));
        }
    }
}
