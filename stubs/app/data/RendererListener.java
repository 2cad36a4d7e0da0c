// Stand-in for the bundled media library: receives renderer events (any renderer kind).
package app.data;

public interface RendererListener {
    /** A renderer was disabled; the counters hold its final numbers. */
    default void onAudioDisabled(DecoderStats counters) {
    }

    /** An audio sink failed. */
    default void onAudioSinkError(Exception error) {
    }

    /** New cues (texts) are showing. */
    default void onCues(java.util.List cues) {
    }

    /** New metadata arrived. */
    default void onMetadata(Object metadata) {
    }
}
