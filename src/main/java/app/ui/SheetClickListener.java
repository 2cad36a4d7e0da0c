package app.ui;

import android.view.View;

/** A click on a bottom sheet's control, by kind: 1 closes the sheet. */
public final class SheetClickListener implements View.OnClickListener {
    public final AttachContactSheet sheet;
    public final int kind;

    public SheetClickListener(AttachContactSheet sheet, int kind) {
        this.sheet = sheet;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        sheet.dismiss();
    }
}
