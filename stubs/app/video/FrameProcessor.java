// Stand-in for the bundled media library: a video frame processor; reports output size changes to its listener.
package app.video;

public final class FrameProcessor {
    /** Told when the processed video changes size. */
    public interface Listener {
        void onVideoSizeChanged(app.media.VideoSize videoSize);
    }

    public final Listener listener;

    public FrameProcessor(Listener listener) {
        this.listener = listener;
    }
}
