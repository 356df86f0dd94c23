// Stand-in for androidx.tvprovider (not served): TvContractCompat, over the platform's TvContract
// (Android 8 and later).
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

public class TvContractCompat {

    /** Channels. */
    public static class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
    }

    /** Preview programs. */
    public static class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
        public static final int TYPE_CLIP = TvContract.PreviewPrograms.TYPE_CLIP;
    }

    public static Uri buildPreviewProgramUri(long previewProgramId) {
        return TvContract.buildPreviewProgramUri(previewProgramId);
    }

    /** Asks the TV home to show the channel. */
    public static void requestChannelBrowsable(Context context, long channelId) {
        TvContract.requestChannelBrowsable(context, channelId);
    }
}
