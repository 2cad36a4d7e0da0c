/*
 * Installs the positive button's click handling only after the update dialog is shown, because the
 * dialog returns its buttons only then. Setting the button's own OnClickListener replaces
 * AlertDialog's default handler, so a click no longer dismisses the dialog automatically; the
 * ClickDispatcher (kind 1) receives the dialog, activity and release info instead.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Button;

import model.ReleaseInfo;

/**
 * 对话框显示后为确认按钮设置点击监听。
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final androidx.appcompat.app.AlertDialog dialog;
    public final androidx.fragment.app.FragmentActivity activity;
    public final ReleaseInfo updateInfo;

    public DialogShowListener(androidx.appcompat.app.AlertDialog dialog, androidx.fragment.app.FragmentActivity activity,
            ReleaseInfo updateInfo) {
        this.dialog = dialog;
        this.activity = activity;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new ClickDispatcher(dialog, activity, updateInfo, 1));
    }
}
