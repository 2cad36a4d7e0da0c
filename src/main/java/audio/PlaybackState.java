package audio;

import android.net.Uri;

/** What the audio player reports: message, URI, status (1 stopped, 2 playing, 3 paused), position and duration in ms. */
public final class PlaybackState {
    public final int msgId;
    public final Uri audioUri;
    public final int status;
    public final long position;
    public final long duration;

    public PlaybackState(int msgId, Uri audioUri, int status, long position, long duration) {
        this.msgId = msgId;
        this.audioUri = audioUri;
        this.status = status;
        this.position = position;
        this.duration = duration;
    }
}
