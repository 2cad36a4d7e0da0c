// Stand-in for the bundled media library: a pair of seek points (equal when the time falls exactly on one point).
package P0;

public final class C_2 {
    public final E_2 a;
    public final E_2 b;

    public C_2(E_2 first, E_2 second) {
        this.a = first;
        this.b = second;
    }
}
