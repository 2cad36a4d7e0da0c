// Stand-in for the bundled media library: the player state a controller mirrors from its session.
package app.session;

public final class ControllerPlayerState {
    public final PlaybackPosition position;

    public ControllerPlayerState(PlaybackPosition position) {
        this.position = position;
    }

    public ControllerPlayerState withPosition(PlaybackPosition newPosition) {
        return new ControllerPlayerState(newPosition);
    }
}
