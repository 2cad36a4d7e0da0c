// Stand-in for the bundled media library: applies loudness settings to a codec. Plain stand-in: there is no
// loudness codec parameter to set here, so it only remembers the target.
package app.processing;

public final class LoudnessController {
    /** Target loudness in LKFS. */
    public int targetLoudness = -16;
}
