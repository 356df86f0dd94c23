/*
 * Immutable VideoSource built from a URI, a source type, a container and a live flag. Equality is
 * looser than a field-by-field match: two instances also match when both URIs carry the same id
 * query parameter and type, live and container agree, even if the rest of the URIs differ.
 * BaseVideoPlayer.setSource relies on equals to choose between a source-changed and a not-changed
 * event.
 */
package player.media.source;

import android.net.Uri;

import java.util.Objects;

import player.media.Container;
import player.media.SourceType;

public class SimpleVideoSource implements VideoSource {

    private final Uri uri;
    private final SourceType type;
    private final Container container;
    private final boolean live;

    public SimpleVideoSource(Uri uri, SourceType type, Container container, boolean live) {
        this.uri = uri;
        this.type = type;
        this.container = container;
        this.live = live;
    }

    @Override
    public boolean isLive() {
        return live;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public SourceType getSourceType() {
        return type;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;

        // The exact class check means an Mp4VideoSource never equals a plain SimpleVideoSource
        // holding the same fields.
        if (obj == null || obj.getClass() != this.getClass()) return false;

        // A source whose uri, type and container are all null equals any other such source
        // whatever the live flags.
        SimpleVideoSource otherSource = (SimpleVideoSource) obj;

        // If all things are null then equals
        if (this.uri == null && otherSource.uri == null && this.type == null && otherSource.type == null && this.container == null && otherSource.container == null)
            return true;


        // If all things are equal then equals
        if (Objects.equals(this.uri, otherSource.uri) &&
                this.type == otherSource.type &&
                this.live == otherSource.live &&
                this.container == otherSource.container)
            return true;

        // Past this point both URIs are non-null, so the id lookups below are not made on null.
        if (this.uri == null || otherSource.uri == null) return false;

        // If Ids match
        String objId = otherSource.uri.getQueryParameter("id");
        String thisId = this.uri.getQueryParameter("id");

        // For example, two URIs on different hosts that both end in ?id=42 are equal when type,
        // live and container agree.
        if (objId != null && thisId != null)
            return objId.equals(thisId) &&
                    this.type == otherSource.type &&
                    this.live == otherSource.live &&
                    this.container == otherSource.container;


        // A URI with no id on either side ends here once the full comparison above has failed.
        return false;
    }

    @Override
    public int hashCode() {
        // Leaves out live, so sources that differ only in live share a hash.
        // A URI with an id query parameter is hashed by the id alone, as equals compares it.
        int result = 1;
        // For opaque URIs, on which Android's getQueryParameter throws, the id lookup is skipped
        // and the whole URI is hashed.
        String id = this.uri == null || this.uri.isOpaque() ? null : this.uri.getQueryParameter("id");
        result = 31 * result + (id != null ? id.hashCode() : this.uri == null ? 0 : this.uri.hashCode());
        result = 31 * result + (this.type == null ? 0 : this.type.hashCode());
        result = 31 * result + (this.container == null ? 0 : this.container.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SimpleVideoSource{" +
                "uri=" + uri +
                ", type=" + type +
                ", container=" + container +
                ", live=" + live +
                '}';
    }
}
