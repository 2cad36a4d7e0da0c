// Stand-in for the bundled media library: restores an object from a Bundle.
package media.player;

public interface DecoderFactory {
    MediaSourceInfo fromBundle(android.os.Bundle bundle);
}
