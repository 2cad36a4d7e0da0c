// Stand-in for the bundled media library: immutable media format (second copy of the library).
package g3;

public final class D_2 {
    public final int f;
    public final int g;
    public final String k;
    public final int l;
    public final int x;
    public final int y;
    public final int z;

    public D_2(C_2 builder) {
        this.f = builder.f;
        this.g = builder.g;
        this.k = builder.k;
        this.l = builder.l;
        this.x = builder.x;
        this.y = builder.y;
        this.z = builder.z;
    }
}
