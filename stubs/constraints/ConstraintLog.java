// Stand-in for WorkManager's constraint-tracking worker log tag (androidx.work is not in the build).
package constraints;

public final class ConstraintLog {
    public static final String TAG = androidx.work.Logger.tagWithPrefix("ConstraintTrkngWrkr");

    private ConstraintLog() {
    }
}
