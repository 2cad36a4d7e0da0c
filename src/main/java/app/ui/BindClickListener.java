/*
 * Handles the buttons of the backup-email binding screen by action code: 0 closes the screen, 1
 * validates the form and starts binding, and any other value asks for confirmation before
 * skipping. Validation for action 1 stops at the first failing check and shows a message. The
 * checks run in this order: email present, email well formed, code already sent, code long enough,
 * password readable. Only when every check passes is a TaskRunnable of kind 4 handed to
 * ActivityChecks.execute, carrying the sent code, the typed code and the password.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;

import org.thoughtcrime.securesms.AAMailEmailManageActivity;
import org.thoughtcrime.securesms.AAMailEmailManageBindActivity;

import app.backup.ActivityChecks;
import app.playback.TaskRunnable;
import views.ModalProgressDialog;

public final class BindClickListener implements View.OnClickListener {
    public final int action;
    public final AAMailEmailManageBindActivity activity;

    public BindClickListener(AAMailEmailManageBindActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                AAMailEmailManageBindActivity bindActivity = activity;
                String backupEmail = AAMailEmailManageBindActivity.readInput(bindActivity.emailInput);
                if (backupEmail.isEmpty()) {
                    bindActivity.onEmptyEmail();
                } else if (!AAMailEmailManageActivity.isValidEmail(backupEmail)) {
                    bindActivity.showMessage("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5907\u7528\u90ae\u7bb1");
                } else if (TextUtils.isEmpty(bindActivity.sentCode)) {
                    bindActivity.showMessage("\u8bf7\u5148\u53d1\u9001\u9a8c\u8bc1\u7801");
                } else {
                    String inputCode = AAMailEmailManageBindActivity.readInput(bindActivity.codeInput);
                    // Only a lower bound is checked: a 5-character code is rejected here, while a
                    // 6- or 8-character code passes this check.
                    if (inputCode.length() < 6) {
                        bindActivity.showMessage("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u9a8c\u8bc1\u7801");
                    } else {
                        bindActivity.hideKeyboard();
                        // The progress dialog is shown before the password is read, so the
                        // empty-password path below must call hideLoading before showing its
                        // message.
                        bindActivity.progressDialog = ModalProgressDialog.show(bindActivity, "", "\u8bbe\u7f6e\u4e2d...");
                        String password = bindActivity.readPassword();
                        if (TextUtils.isEmpty(password)) {
                            bindActivity.hideLoading();
                            bindActivity.showMessage("\u65e0\u6cd5\u8bfb\u53d6\u5f53\u524d\u5e10\u53f7\u5bc6\u7801");
                        } else {
                            String sentCode = bindActivity.sentCode;
                            ActivityChecks.execute(new TaskRunnable(bindActivity, sentCode, inputCode, password, 4));
                        }
                    }
                }
                break;
            }
            default: {
                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                        .setTitle("\u8df3\u8fc7\u5907\u7528\u90ae\u7bb1");
                dialog.setMessage("\u672a\u7ed1\u5b9a\u5907\u7528\u90ae\u7bb1\u5c06\u65e0\u6cd5\u627e\u56de\u5e10\u53f7\uff0c\u786e\u5b9a\u8df3\u8fc7\u5417\uff1f");
                // A null listener means the negative button only closes the dialog; the skip goes
                // ahead only through the positive button's SkipDialogListener of kind 0.
                dialog.setNegativeButton("\u53d6\u6d88", null);
                dialog.setPositiveButton("\u8df3\u8fc7", new SkipDialogListener(activity, 0));
                dialog.show();
                break;
            }
        }
    }
}
