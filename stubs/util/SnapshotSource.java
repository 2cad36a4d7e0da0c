// Stand-in for the bundled libraries' source of state snapshots.
package util;

public interface SnapshotSource {
    Object createSnapshot();
}
