// Stand-in for the bundled media library: wraps platform audio attributes.
package mediacompat;

import android.media.AudioAttributes;

public final class AudioAttributesConverter {
    private AudioAttributesConverter() {
    }

    /** null stays null. */
    public static media.AudioAttributesWrapper wrap(AudioAttributes attributes) {
        return attributes == null ? null : new media.AudioAttributesWrapper(attributes, 0);
    }
}
