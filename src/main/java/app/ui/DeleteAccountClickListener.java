/*
 * Handles the delete-account screen's two kinds of button: action 0 closes the screen, and any
 * other action checks the verification input.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;

import org.thoughtcrime.securesms.AAMailDeleteAccountActivity;

public final class DeleteAccountClickListener implements View.OnClickListener {
    public final int action;
    public final AAMailDeleteAccountActivity activity;

    public DeleteAccountClickListener(AAMailDeleteAccountActivity aAMailDeleteAccountActivity, int i) {
        this.action = i;
        this.activity = aAMailDeleteAccountActivity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0: {
                activity.finish();
                return;
            }
            default: {
                // Checks run in order and each failure shows its own message. A verification id
                // must exist first, then the trimmed code needs at least six characters.
                if (TextUtils.isEmpty(activity.verificationId)) {
                    activity.showMessage("请先发送验证码");
                } else if (activity.codeInput.getText().toString().trim().length() < 6) {
                    activity.showMessage("请输入正确的验证码");
                } else {
                    activity.showMessage("测试版本：未调用服务器注销接口");
                }
            }
        }
    }
}
