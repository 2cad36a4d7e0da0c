// Stand-in for the bundled media library: a session service's controller bookkeeping.
package z1;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public final class f0_2 {
    public final J5.u_2 a = new J5.u_2();
    /** Runs the service's work on its main thread. */
    public final Executor X;
    private final Set<l0_2> pending = Collections.synchronizedSet(new HashSet<>());

    public f0_2(Executor mainExecutor) {
        this.X = mainExecutor;
    }

    public void addPending(l0_2 key) {
        pending.add(key);
    }

    /** Removes key from the pending controllers; true when it was pending. */
    public boolean c(l0_2 key) {
        return pending.remove(key);
    }
}
