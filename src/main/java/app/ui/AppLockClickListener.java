/*
 * Routes clicks on the app-lock password screen to the fragment by action code. Code 0 and any
 * unknown code save the password, and code 1 asks for confirmation before removing it.
 */
package app.ui;

import android.view.View;

public final class AppLockClickListener implements View.OnClickListener {
    public final AppLockPasswordFragment fragment;
    public final int action;

    public AppLockClickListener(final AppLockPasswordFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View source) {
        switch (this.action) {
            case 0:
                this.fragment.savePassword();
                break;
            case 1: {
                // The removal dialog appears only when the current password checks out; otherwise
                // the click does nothing.
                if (fragment.verifyCurrentPassword()) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext()).setTitle("删除二次密码");
                    builder.setMessage("删除后，打开本帐号将不再需要二次密码。");
                    builder.setNegativeButton("取消", null);
                    // Confirming hands off to WipeDialogClickListener with action 1, while the
                    // cancel button has no listener and only closes the dialog.
                    builder.setPositiveButton("删除", new WipeDialogClickListener(fragment, 1));
                    builder.show();
                }
                break;
            }
            default:
                this.fragment.savePassword();
                break;
        }
    }
}
