// Stand-in for the bundled media library: an AudioTrack was set up (kind 0) or released (kind 1).
package app.playback;

public final class SinkEvent {
    public final int kind;
    public final audio.AudioTrackConfig config;

    public SinkEvent(int kind, audio.AudioTrackConfig config) {
        this.kind = kind;
        this.config = config;
    }
}
