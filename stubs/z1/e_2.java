// Stand-in for the bundled media library: an operation that completes later.
package z1;

public interface e_2 {
    /** Starts the operation; the future completes with its f_2 result. */
    util.concurrent.ListenableFuture run();
}
