// Stand-in for the bundled media library: the clock an analytics collector times events with.
package media.util;

public interface TrackSource {
    long elapsedRealtime();
}
