// Stand-in for androidx.tvprovider (not served): TvContractCompat, under the names its callers
// use, over the platform's TvContract (Android 8 and later).
package d.q.a.a;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

public class g_2 {

    /** Channels. */
    public static class a {
        public static final Uri a = TvContract.Channels.CONTENT_URI;
    }

    /** Preview programs. */
    public static class b {
        public static final Uri a = TvContract.PreviewPrograms.CONTENT_URI;
    }

    public static Uri a(long previewProgramId) {
        return TvContract.buildPreviewProgramUri(previewProgramId);
    }

    /** Asks the TV home to show the channel. */
    public static void b(Context context, long channelId) {
        TvContract.requestChannelBrowsable(context, channelId);
    }
}
