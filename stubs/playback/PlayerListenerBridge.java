// Stand-in for the bundled media library: the player's own listener on its renderers (second copy).
package playback;

public final class PlayerListenerBridge {
    public final PlayerCore player;

    public PlayerListenerBridge(PlayerCore player) {
        this.player = player;
    }
}
