// Stand-in for the bundled media library: a holder of one object (the legacy session stub).
package a2;

public final class d_2 {
    public final Object X;

    public d_2(Object value) {
        this.X = value;
    }
}
