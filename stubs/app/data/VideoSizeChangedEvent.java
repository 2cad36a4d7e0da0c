// Stand-in for the bundled media library: tells a player listener the new video size.
package app.data;

import app.tasks.ListenerInvoker;

public final class VideoSizeChangedEvent implements ListenerInvoker {
    public final app.media.VideoSize videoSize;

    public VideoSizeChangedEvent(app.media.VideoSize videoSize) {
        this.videoSize = videoSize;
    }

    @Override
    public void accept(Object listener) {
        ((common.Player.Listener) listener).onVideoSizeChanged(videoSize);
    }
}
