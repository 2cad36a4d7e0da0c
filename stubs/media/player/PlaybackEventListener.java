// Stand-in for the bundled media library: a player listener (second copy).
package media.player;

public interface PlaybackEventListener {
    default void onEvent() {
    }

    default void onError(PlaybackFailure error) {
    }

    default void onEvents(CallbackWrapper events) {
    }
}
