// Stand-in for WorkManager's constraint listener (androidx.work is not in the build).
package tracking;

public interface TrackerListener {
    void onStateChanged(Object state);
}
