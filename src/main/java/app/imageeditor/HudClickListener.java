/*
 * Turns clicks on a HUD button into HUD operations, picked by an action code fixed at
 * construction. Codes 0, 1, 2, 3, 5, 7 and 9 switch the HUD into a mode. Codes 4, 6 and 10 and any
 * unlisted code call the HUD's event listener. Code 8 calls redo and then returns the HUD to NONE.
 */
package app.imageeditor;

import android.view.View;

import org.thoughtcrime.securesms.scribbles.ImageEditorHud;

public final class HudClickListener implements View.OnClickListener {
    public final int action;
    public final ImageEditorHud hud;

    public HudClickListener(final ImageEditorHud hud, final int action) {
        this.action = action;
        this.hud = hud;
    }

    @Override
    public final void onClick(final View view) {
        final EditMode none = EditMode.NONE;
        switch (action) {
            case 0: {
                hud.setMode(none);
                return;
            }
            case 1: {
                hud.setMode(EditMode.DRAW);
                return;
            }
            case 2: {
                hud.setMode(EditMode.BLUR);
                return;
            }
            case 3: {
                hud.setMode(EditMode.HIGHLIGHT);
                return;
            }
            case 4:
                hud.eventListener.undo();
                return;
            case 5: {
                hud.setMode(EditMode.TEXT);
                return;
            }
            case 6:
                hud.eventListener.finishEditing();
                return;
            case 7: {
                hud.setMode(EditMode.MOVE_DELETE);
                return;
            }
            case 8:
                hud.eventListener.redo();
                hud.setMode(none);
                return;
            case 9: {
                hud.setMode(EditMode.CROP);
                return;
            }
            case 10:
                hud.eventListener.rotateRight();
                return;
            // Any code outside 0 to 10, negatives included, rotates left.
            default:
                hud.eventListener.rotateLeft();
                return;
        }
    }
}
