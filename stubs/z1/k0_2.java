// Stand-in for the bundled media library: a controller's request that the session acts on its player.
package z1;

public final class k0_2 {
    /** Player command code. */
    public final int command;

    public k0_2(int command) {
        this.command = command;
    }
}
