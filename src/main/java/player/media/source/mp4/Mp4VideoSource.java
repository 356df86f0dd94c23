/*
 * MP4 source over a URI; its type and container are both MP4, and it is never live.
 */
package player.media.source.mp4;

import android.net.Uri;

import player.media.Container;
import player.media.SourceType;
import player.media.source.SimpleVideoSource;

public class Mp4VideoSource extends SimpleVideoSource {
   public Mp4VideoSource(Uri uri) {
        super(uri, SourceType.MP4, Container.MP4, false);
    }
}
