// Stand-in for androidx.work.impl.model.WorkSpec (no androidx.work artifact is in the build): the
// stored description of one piece of work.
package androidx.work.impl.model;

import androidx.work.Constraints;

/** Id and constraints of one piece of work. */
public final class WorkSpec {
    public final String id;
    public final Constraints constraints;

    public WorkSpec(String id, Constraints constraints) {
        this.id = id;
        this.constraints = constraints;
    }
}
