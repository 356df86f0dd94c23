// Stand-in for androidx.tvprovider (not served): ChannelLogoUtils.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;

import java.io.IOException;
import java.io.OutputStream;

public class ChannelLogoUtils {

    /** Stores the logo of a channel as PNG; false when the TV provider refuses it. */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            return out != null && logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
