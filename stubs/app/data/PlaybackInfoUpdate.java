// Stand-in for the bundled media library: a new state from the playback thread and the operations it answers.
package app.data;

public final class PlaybackInfoUpdate {
    /** A PlaybackInfo. */
    public Object playbackInfo;
    /** How many pending operations this update acknowledges. */
    public int operationAcks;
    public boolean hasDiscontinuity;
    public int discontinuityReason;

    public PlaybackInfoUpdate(PlaybackInfo playbackInfo) {
        this.playbackInfo = playbackInfo;
    }
}
