/*
 * Offline VideoSource addressed by a mutable path. getUri builds an offline-scheme URI from the
 * path on each call. The type is OFFLINE and the source is never live. equals is not overridden,
 * so BaseVideoPlayer.setSource treats each instance as a distinct source.
 */
package player.media.source.offline;

import android.net.Uri;

import player.media.SourceType;
import player.media.source.VideoSource;

public class OfflineVideoSource implements VideoSource {
    public String path;
    private VideoSource source;

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public Uri getUri() {
        return new Uri.Builder()
                .scheme("offline")
                .authority("offline")
                .path(path).build();
    }

    @Override
    public SourceType getSourceType() {
        return SourceType.OFFLINE;
    }


    public VideoSource getSource() {
        return source;
    }
}
