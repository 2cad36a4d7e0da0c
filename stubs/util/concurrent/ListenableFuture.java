// Stand-in for the bundled media library: a future that runs listeners once it is done.
package util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
    /** Runs listener on executor once done (at once when it already is). */
    void addListener(Runnable listener, Executor executor);
}
