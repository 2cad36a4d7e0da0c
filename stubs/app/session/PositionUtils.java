// Stand-in for the bundled media library: compares session positions.
package app.session;

public final class PositionUtils {
    private PositionUtils() {
    }

    /** Whether both positions are in the same media item. */
    public static boolean matches(PlaybackPosition a, PlaybackPosition b) {
        return a.itemIndex == b.itemIndex;
    }
}
