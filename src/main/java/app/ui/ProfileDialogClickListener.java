/*
 * Carries out the choices from the profile screen's dialogs, by an action code fixed at
 * construction. The codes cover signing out, opening key export in preferences, replacing the key,
 * and, for any other code, asking for device credentials before account deletion.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import accounts.AccountHolder;
import app.accounts.LoginKeys;
import app.backup.MailUtils;
import app.session.AccountNotifier;

import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.ApplicationPreferencesActivity;
import org.thoughtcrime.securesms.CreateProfileActivity;
import org.thoughtcrime.securesms.R;

public final class ProfileDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final CreateProfileActivity activity;

    public ProfileDialogClickListener(CreateProfileActivity createProfileActivity, int i) {
        this.action = i;
        this.activity = createProfileActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0: {
                int accountId = AccountHolder.getContext(activity).getAccountId();
                String email = AccountHolder.getConfig(activity, "configured_addr");
                // Stored login keys are dropped only when an address is configured. Sign-out and
                // finishing the screen happen either way.
                if (email != null) {
                    LoginKeys.forget(activity, email);
                }
                AccountNotifier.signOut(activity, accountId);
                activity.finish();
                return;
            }
            case 1: {
                Intent intent = new Intent(activity, ApplicationPreferencesActivity.class);
                // This extra asks the preferences screen to open its key export.
                intent.putExtra("open_export_keys", true);
                activity.startActivity(intent);
                return;
            }
            case 2: {
                try {
                    DcContext context = AccountHolder.getContext(activity);
                    // Applies the account's own securejoin QR back as config. The QR image is then
                    // redrawn before the key text is reset from getKeyText, so both show the new
                    // key.
                    context.setConfigFromQr(context.getSecurejoinQr(0));
                    activity.refreshQr();
                    activity.keyView.setText(activity.getKeyText());
                    Toast.makeText(activity, R.string.change_key_done, Toast.LENGTH_SHORT).show();
                } catch (RuntimeException e) {
                    Log.w("CreateProfileActivity", "change key failed", e);
                }
                return;
            }
            default: {
                Intent intent = MailUtils.createDeviceCredentialIntent(activity,
                        "无法注销账号",
                        "为了保护你的账号安全，需要先在手机上设置锁屏密码，才能注销账号。",
                        "注销账号");
                // A null intent starts nothing. Otherwise the outcome returns to the activity
                // under request code 7412.
                if (intent != null) {
                    activity.startActivityForResult(intent, 7412);
                }
                return;
            }
        }
    }
}
