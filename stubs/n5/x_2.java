// Stand-in for the bundled media library: a future that runs listeners once it is done.
package n5;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface x_2<V> extends Future<V> {
    /** Runs listener on executor once done (at once when it already is). */
    void b(Runnable listener, Executor executor);
}
