/*
 * Waits until the dialog is shown, then sets its bottom-sheet behavior to the expanded state, so
 * the sheet opens at full height.
 */
package app.ui;

import android.content.DialogInterface;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Opens a bottom sheet fully expanded when it is shown. */
public final class SheetShowListener implements DialogInterface.OnShowListener {
    public final AttachContactSheet sheet;
    public final BottomSheetDialog dialog;

    public SheetShowListener(AttachContactSheet sheet, BottomSheetDialog dialog) {
        this.sheet = sheet;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface d) {
        // Uses the dialog kept from the constructor rather than the interface passed in, because
        // getBehavior belongs to BottomSheetDialog.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
