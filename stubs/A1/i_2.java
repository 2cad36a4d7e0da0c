// Stand-in for the bundled media library: a pending media-button event of a legacy session.
package A1;

public final class i_2 {
    /** The session (a z1.r0_2). */
    public final Object c;
    /** The pending event runnable, or null. */
    public Object b;

    public i_2(Object session) {
        this.c = session;
    }
}
