// Stand-in for androidx.work.impl.workers.ConstraintTrackingWorker (no androidx.work artifact is in
// the build): the worker that runs a delegate only while its constraints hold. Only the state the
// app's completion task reads is kept.
package androidx.work.impl.workers;

import futures.SettableResult;

/** Completion state of a constraint-tracking worker. */
public class ConstraintTrackingWorker {
    /** Guards areConstraintsUnmet and the completion of future. */
    public final Object lock = new Object();
    /** Set once a constraint stops holding while the delegate runs. */
    public volatile boolean areConstraintsUnmet;
    /** The worker's result, completed from the delegate or with a retry. */
    public SettableResult future;
}
