// Stand-in for the bundled media library: an object restored from a Bundle.
package media.player;

public interface MediaSourceInfo {
    android.os.Bundle toBundle();
}
