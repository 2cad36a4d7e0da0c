package app.editor;

/**
 * Told after a stroke was drawn, with whether undo and redo have a state to go back to.
 */
public interface DrawingChangedListener {
    void onStateChanged(boolean undoAvailable, boolean redoAvailable);
}
