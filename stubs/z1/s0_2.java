// Stand-in for the bundled media library: a legacy-session notification to a controller (kind picks which).
package z1;

public final class s0_2 {
    public final A0_2 stub;
    public final int kind;

    public s0_2(A0_2 stub, int kind) {
        this.stub = stub;
        this.kind = kind;
    }
}
