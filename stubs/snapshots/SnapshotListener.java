// Stand-in for the bundled libraries' receiver of a state snapshot.
package snapshots;

public interface SnapshotListener {
    void onSnapshot(Object snapshot);
}
