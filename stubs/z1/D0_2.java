// Stand-in for the bundled media library: a controller implementation with its connection helper.
package z1;

public final class D0_2 {
    /** Looks up what a controller may do. */
    public static final class Helper {
        public final r0_2 session;

        public Helper(r0_2 session) {
            this.session = session;
        }

        /** The connection result for the controller. */
        public Object m(j0_2 controller) {
            return session.m(controller);
        }
    }

    public final Helper d0;

    public D0_2(r0_2 session) {
        this.d0 = new Helper(session);
    }
}
