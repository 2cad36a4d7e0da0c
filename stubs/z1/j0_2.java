// Stand-in for the bundled media library: information about a controller of a session.
package z1;

public final class j0_2 {
    public final A1.m0_2 a;
    public final int c;
    /** The controller's callback (a Q0_2). */
    public final Object d;

    public j0_2(A1.m0_2 user, int interfaceVersion, Object callback) {
        this.a = user;
        this.c = interfaceVersion;
        this.d = callback;
    }
}
