// Stand-in for the bundled media library: one seek point, a time and the byte position to read from.
package P0;

public final class E_2 {
    public final long a;
    public final long b;

    public E_2(long timeUs, long position) {
        this.a = timeUs;
        this.b = position;
    }
}
