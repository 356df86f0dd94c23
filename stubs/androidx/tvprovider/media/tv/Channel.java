// Stand-in for androidx.tvprovider (not served): a TV home channel (Channel and its Builder),
// written as the platform's TvContract columns.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract;

public class Channel {
    private final ContentValues values;

    Channel(ContentValues values) {
        this.values = values;
    }

    /** The values to insert into the channels table. */
    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setType(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setAppLinkIntent(Intent appLink) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, appLink.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public Channel build() {
            return new Channel(values);
        }
    }
}
