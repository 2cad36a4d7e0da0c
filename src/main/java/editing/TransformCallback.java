package editing;

/**
 * Told whether undo and redo have a state to go back to.
 */
public interface TransformCallback {
    void onStateChanged(boolean undoAvailable, boolean redoAvailable);
}
