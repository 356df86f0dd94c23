// Stand-in for androidx.tvprovider (not served): ChannelLogoUtils, under the name its callers use.
package d.q.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;

import java.io.IOException;
import java.io.OutputStream;

public class d_2 {

    /** Stores the logo of a channel as PNG; false when the TV provider refuses it. */
    public static boolean a(Context context, long channelId, Bitmap logo) {
        try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            return out != null && logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
