// Stand-in for the bundled media library: playlist constants.
package playlist;

public final class ListUpdateTask {
    /** Marks an index that is not set. */
    public static final int SENTINEL = -1;

    private ListUpdateTask() {
    }
}
