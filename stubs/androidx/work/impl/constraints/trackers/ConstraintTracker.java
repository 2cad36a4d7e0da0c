// Stand-in for androidx.work.impl.constraints.trackers.ConstraintTracker (no androidx.work artifact
// is in the build): reads one system condition.
package androidx.work.impl.constraints.trackers;

import android.content.Context;

/** Reads the current value of one system condition. */
public abstract class ConstraintTracker<T> {
    protected final Context appContext;
    /** The last state read, handed to the constraint listeners. */
    public T currentState;

    protected ConstraintTracker(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public abstract T readSystemState();
}
