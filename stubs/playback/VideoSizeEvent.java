// Stand-in for the bundled media library: tells a listener the new video size (second copy).
package playback;

import app.tasks.ListenerInvoker;

public final class VideoSizeEvent implements ListenerInvoker {
    public final video.VideoDimensions size;

    public VideoSizeEvent(video.VideoDimensions size) {
        this.size = size;
    }

    @Override
    public void accept(Object listener) {
        ((PlayerCore.Listener) listener).onVideoSizeChanged(size);
    }
}
