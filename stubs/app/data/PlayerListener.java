// Stand-in for the bundled media library: the player's own listener on its renderers and sources.
package app.data;

public final class PlayerListener {
    public final PlayerImpl player;

    public PlayerListener(PlayerImpl player) {
        this.player = player;
    }
}
