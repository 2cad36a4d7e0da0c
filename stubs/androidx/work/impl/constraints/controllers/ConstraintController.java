// Stand-in for androidx.work.impl.constraints.controllers.ConstraintController (no androidx.work
// artifact is in the build): decides whether one system condition holds work back.
package androidx.work.impl.constraints.controllers;

import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/** Pairs a tracker with the rule that reads its value as met or not. */
public abstract class ConstraintController<T> {
    public final ConstraintTracker<T> tracker;

    protected ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    /** Whether the work asks for this condition at all. */
    public abstract boolean hasConstraint(WorkSpec workSpec);

    /** Whether the tracked value keeps work that asks for the condition waiting. */
    public abstract boolean isConstrained(T value);
}
