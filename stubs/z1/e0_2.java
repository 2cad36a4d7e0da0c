// Stand-in for the bundled media library: a call waiting until a controller is ready.
package z1;

public final class e0_2 {
    /** Tells a controller state: h(controller, connected). */
    public interface Target {
        void h(Object controller, boolean connected);
    }

    public final Target a;
    public final Object b;

    public e0_2(Target target, Object controller) {
        this.a = target;
        this.b = controller;
    }
}
