// Stand-in for androidx.work.impl.model.WorkGenerationalId (no androidx.work artifact is in the
// build).
package androidx.work.impl.model;

/** A work spec id together with the generation of its current definition. */
public final class WorkGenerationalId {
    public final String workSpecId;
    public final int generation;

    public WorkGenerationalId(String workSpecId, int generation) {
        this.workSpecId = workSpecId;
        this.generation = generation;
    }
}
