// Stand-in for the bundled media library: receives values one by one.
package output;

public interface Sink {
    void accept(Object value);
}
