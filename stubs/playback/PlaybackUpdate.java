// Stand-in for the bundled media library: a state update from the playback thread (second copy).
package playback;

public final class PlaybackUpdate {
    public final PlayerStateInfo state;
    public int ackCount;
    public boolean hasDiscontinuity;
    public int discontinuityReason;
    public boolean hasPlayWhenReadyReason;
    public int playWhenReadyReason;

    public PlaybackUpdate(PlayerStateInfo state) {
        this.state = state;
    }
}
