/*
 * Relays editor state changes to the fragment's HUD as undo availability, so the fragment's hud
 * must be set before the first call.
 */
package app.imageeditor;

import app.editor.DrawingChangedListener;
import editing.TransformCallback;

public final class UndoAvailabilityListener implements DrawingChangedListener, TransformCallback {
    public final ImageEditorFragment fragment;

    public UndoAvailabilityListener(final ImageEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(final boolean undoAvailable, final boolean redoAvailable) {
        this.fragment.hud.setUndoAvailability(undoAvailable);
    }
}
