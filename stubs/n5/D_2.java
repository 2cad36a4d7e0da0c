// Stand-in for the bundled media library: a future anyone may complete.
package n5;

public final class D_2<V> extends o_2<V> {
}
