/*
 * Handles the buttons of the app-lock password fragment's dialogs, with actionId choosing the
 * action and both actions scoped to the fragment's current account. Action 0 stores a wipe flag
 * and resets the failure count; any other id clears the app lock, shows a toast saying the second
 * password was deleted, and rebuilds the security page. The which argument is not read.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

public final class WipeDialogClickListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final AppLockPasswordFragment host;

    public WipeDialogClickListener(AppLockPasswordFragment appLockPasswordFragment, int actionId) {
        this.actionId = actionId;
        this.host = appLockPasswordFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (actionId) {
            case 0:
                Context context = host.requireContext();
                int currentAccountId = host.getCurrentAccountId();
                // The flag is stored under "wipe." plus the account id, for example "wipe.3", in
                // the private "aamail_applock" preferences; apply() writes it asynchronously.
                context.getApplicationContext().getSharedPreferences("aamail_applock", Context.MODE_PRIVATE).edit().putBoolean("wipe." + currentAccountId, true).apply();
                AppLockStore.saveFailCount(host.requireContext(), 0, host.getCurrentAccountId());
                break;
            default:
                AppLockStore.clearAppLock(host.requireContext(), host.getCurrentAccountId());
                host.showToast("二次密码已删除");
                host.buildSecurityPage();
                break;
        }
    }
}
