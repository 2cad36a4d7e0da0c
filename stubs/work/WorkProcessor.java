// Stand-in for WorkManager's processor (androidx.work is not in the build): the listeners told when
// a piece of work has run.
package work;

import java.util.ArrayList;

public final class WorkProcessor {
    public final Object lock = new Object();
    public final ArrayList<ExecutionObserver> executionListeners = new ArrayList<>();
}
