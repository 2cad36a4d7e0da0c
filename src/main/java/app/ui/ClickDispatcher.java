/*
 * A single click listener that serves four unrelated screens; kind selects the handler. The
 * target, view and extra fields are cast to different types for each kind, so the constructor
 * arguments must match the kind or onClick throws ClassCastException. Each handler checks its
 * input before acting and leaves its dialog open when the input is rejected.
 */
package app.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.AAMailAppLockActivity;
import org.thoughtcrime.securesms.CreateProfileActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.proxy.ProxySettingsActivity;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.data.DispatchRunnable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import model.ReleaseInfo;
import app.playback.TaskRunnable;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final KeyEvent.Callback view;
    public final Object extra;

    public ClickDispatcher(Object target, KeyEvent.Callback view, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.view = view;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            // Kind 0: the pasted text must contain a key that FutureUtils.findPrivateKey
            // recognises. Otherwise an error is shown and nothing else happens.
            case 0:
                AAMailAppLockActivity appLockActivity = (AAMailAppLockActivity) target;
                EditText editText = (EditText) this.view;
                Button button = (Button) extra;
                String keyText = editText.getText().toString();
                if (FutureUtils.findPrivateKey(keyText) == null) {
                    appLockActivity.showError("未找到私钥，请粘贴导出的帐号密钥");
                    return;
                } else {
                    // The button is disabled before the DispatchRunnable is handed to
                    // ActivityChecks.execute, so extra taps cannot start the work a second time.
                    button.setEnabled(false);
                    ActivityChecks.execute(new DispatchRunnable(appLockActivity, keyText, button, 6));
                    return;
                }
            // Kind 1: dismisses the release dialog and shows a non-cancelable horizontal progress
            // dialog scaled 0 to 100. It then starts a new thread with the download URL, a
            // main-looper Handler and the dialog.
            case 1:
                AlertDialog dialogHolder = (AlertDialog) target;
                FragmentActivity activity = (FragmentActivity) this.view;
                ReleaseInfo releaseInfo = (ReleaseInfo) extra;
                dialogHolder.dismiss();
                final String str = releaseInfo.downloadUrl;
                final ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("\u6b63\u5728\u4e0b\u8f7d");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.show();
                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new TaskRunnable(activity, str, handler, progressDialog, 5)).start();
                return;
            // Kind 2: the name is trimmed, so input such as "   " counts as empty; it shows a
            // toast and keeps the dialog open.
            case 2:
                CreateProfileActivity createProfileActivity = (CreateProfileActivity) target;
                EditText editText2 = (EditText) this.view;
                AlertDialog dialogHolder2 = (AlertDialog) extra;
                String name = editText2.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(createProfileActivity, R.string.create_profile_name_required, Toast.LENGTH_LONG).show();
                    return;
                }
                createProfileActivity.nameView.setText(name);
                dialogHolder2.dismiss();
                return;
            // The default kind accepts a proxy link only when checkQr reports DC_QR_PROXY; any
            // other state shows a toast and keeps the dialog open.
            default:
                ProxySettingsActivity proxySettingsActivity = (ProxySettingsActivity) target;
                EditText editText3 = (EditText) this.view;
                AlertDialog dialogHolder3 = (AlertDialog) extra;
                String proxyLink = editText3.getText().toString().trim();
                DcContext dcContext = AccountHolder.getDcContext(proxySettingsActivity);
                if (dcContext.checkQr(proxyLink).getState() != DcContext.DC_QR_PROXY) {
                    Toast.makeText(proxySettingsActivity, R.string.proxy_invalid_link, Toast.LENGTH_LONG).show();
                    return;
                }
                dcContext.setConfigFromQr(proxyLink);
                // IO is restarted after the config is applied from the link.
                AccountHolder.getDcContext(proxySettingsActivity).restartIo();
                // The list selection and the switch are refreshed from the stored config, not from
                // the typed text, and the switch is on only when proxy_enabled equals 1.
                proxySettingsActivity.proxyAdapter.setSelectedProxy(AccountHolder.getConfig(proxySettingsActivity, "proxy_url"));
                proxySettingsActivity.proxySwitch.setChecked(AccountHolder.getConfigInt(proxySettingsActivity, "proxy_enabled") == 1);
                dialogHolder3.dismiss();
                return;
        }
    }
}
