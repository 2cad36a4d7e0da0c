// Stand-in for the bundled media library: a consumer of one value.
package x0;

public interface h_2 {
    void accept(Object value);
}
