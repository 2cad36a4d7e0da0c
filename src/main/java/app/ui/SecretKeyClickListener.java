/*
 * Handles clicks on the secret-key login screen, where kind fixes one action per instance. Kind 0
 * closes the activity, kind 1 pastes trimmed clipboard text into the key field, and kind 2 opens a
 * confirmation dialog when a secret key exists. Any other kind submits the login.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.SecretKeyLoginActivity;

import app.backup.ActivityChecks;
import ui.click.ClickDispatcher;

public final class SecretKeyClickListener implements View.OnClickListener {
    public final int kind;
    public final SecretKeyLoginActivity activity;

    /**
     * Several instances with different kinds can share one activity, one per button.
     */
    public SecretKeyClickListener(SecretKeyLoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.getClass();
                // Text is trimmed first, so a clipboard holding only whitespace counts as empty
                // and shows the toast.
                String text = ActivityChecks.readClipboard(activity).trim();
                if (text.isEmpty()) {
                    Toast.makeText(activity, R.string.clipboard_empty, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    activity.keyInput.setText(text);
                    // Places the cursor after the pasted text.
                    activity.keyInput.setSelection(text.length());
                    return;
                }
            case 2:
                // TextUtils.isEmpty treats both null and "" as a missing key.
                if (TextUtils.isEmpty(activity.secretKey)) {
                    Toast.makeText(activity, R.string.secret_key_missing, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Confirm is wired through ClickDispatcher kind 5 with this dialog and a kind-1
                // SecretKeyDialogListener; cancel just dismisses the dialog.
                SecretKeyDialogListener dialogListener = new SecretKeyDialogListener(activity, 1);
                Dialog dialog2 = new Dialog(activity);
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.secret_key_confirm_dialog, null);
                dialog2.setContentView(dialogView);
                Window window = dialog2.getWindow();
                // getWindow can return null, in which case styling is skipped. Otherwise the
                // background is transparent, the width is 80% of the screen (1080 px gives 864)
                // and the height wraps its content.
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f), -2);
                    window.setDimAmount(0.45f);
                }
                dialogView.findViewById(R.id.secret_key_dialog_cancel).setOnClickListener(new DialogDismissListener(dialog2, 0));
                dialogView.findViewById(R.id.secret_key_dialog_confirm).setOnClickListener(new ClickDispatcher(5, dialog2, dialogListener));
                dialog2.show();
                return;
            default:
                // Any kind other than 0, 1 or 2, negative values included, submits the login.
                activity.submitLogin();
                return;
        }
    }
}
