// Stand-in for the bundled media library: platform audio attributes with the legacy stream they map to.
package media;

import android.media.AudioAttributes;

public final class AudioAttributesWrapper {
    public final AudioAttributes attributes;
    /** The legacy stream type, or 0 when derived from the attributes. */
    public final int legacyStreamType;

    public AudioAttributesWrapper(AudioAttributes attributes, int legacyStreamType) {
        this.attributes = attributes;
        this.legacyStreamType = legacyStreamType;
    }

    public int getUsage() {
        return attributes.getUsage();
    }
}
