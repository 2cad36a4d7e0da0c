// Stand-in for the bundled media library: a controller's connection to its session.
package z1;

public final class v_2 {
    public boolean connected;
    public g1_2 availableCommands = g1_2.b;

    public boolean i0() {
        return connected;
    }

    /** The session commands available now. */
    public g1_2 H0() {
        return availableCommands;
    }
}
