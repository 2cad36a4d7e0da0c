// Stand-in for the bundled media library: something that frees its resources when released.
package lifecycle;

public interface Disposable {
    void release();
}
