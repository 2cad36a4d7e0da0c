// Stand-in for the bundled media library: an AudioTrack was set up (kind 0) or released (kind 1).
package app.playback;

public final class SinkEvent {
    public final int kind;
    public final D0.l_2 config;

    public SinkEvent(int kind, D0.l_2 config) {
        this.kind = kind;
        this.config = config;
    }
}
