// Stand-in for the bundled media library: the session's player wrapper.
package z1;

public final class b1_2 {
    public final common.Player player;

    public b1_2(common.Player player) {
        this.player = player;
    }

    /** A snapshot of what controllers are told about the player (its state and position). */
    public Object h_4() {
        return new long[] {player.getPlaybackState(), player.getCurrentPosition()};
    }
}
