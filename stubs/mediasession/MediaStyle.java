// Stand-in for the bundled media library: the media style of the notification (compact actions, session token).
package mediasession;

public final class MediaStyle {
    public final PlayerState state;
    /** Indices of the actions shown when the notification is collapsed (at most three). */
    public int[] compactViewIndices;

    public MediaStyle(PlayerState state) {
        this.state = state;
    }
}
