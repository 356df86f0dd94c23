/*
 * What a player needs from a source: its URI, type and live flag.
 */
package player.media.source;

import android.net.Uri;

import player.media.SourceType;

public interface VideoSource {

    boolean isLive();

    Uri getUri();

    SourceType getSourceType();

}
