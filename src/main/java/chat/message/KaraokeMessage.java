/*
 * KARAOKE_SONG message with a karaoke type and song details, parsed from the karaokeType and
 * songInfo fields. Each instance takes a fresh number from the shared counter rather than reading
 * a seq field.
 */
package chat.message;

import org.json.JSONObject;

public class KaraokeMessage extends SystemMessage {
    public final String karaokeType;
    public final SongInfo songInfo;
    public KaraokeMessage(String type, String karaokeType, SongInfo songInfo, long sts) {
        super("KARAOKE_SONG", ChatMessage.nextSequence());
        this.karaokeType = karaokeType;
        this.songInfo = songInfo;
    }

    public static KaraokeMessage fromJson(JSONObject json) {
       final String type = json.optString("type");
       final String karaokeType  = json.optString("karaokeType");
       final SongInfo songInfo = SongInfo.fromJson(json.optJSONObject("songInfo"));
       final long sts= json.optLong("sts");

       return new KaraokeMessage(type,karaokeType,songInfo,sts);

    }
    /**
     * Local STOP instance with no song info.
     */
    public static KaraokeMessage createStop() {
        return new KaraokeMessage("SYSTEM", "STOP",null, 0);
    }

}
