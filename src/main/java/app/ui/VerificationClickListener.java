/*
 * Handles clicks on the account-creation verification screen. Code 0 closes the activity. Any
 * other code validates the form state held on the activity and, once every check passes, shows
 * progress and starts a VerificationTask on a new thread. Each failed check shows its own toast
 * and returns, so only the first problem found is reported.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import org.thoughtcrime.securesms.AccountCreationVerificationActivity;
import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;

public final class VerificationClickListener implements View.OnClickListener {

    public final int action;
    public final AccountCreationVerificationActivity activity;

    public VerificationClickListener(AccountCreationVerificationActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                activity.finish();
                return;
            default:
                // Checks run in a fixed order: readiness, address format, a requested code, an
                // unchanged address, password length, then a verified token and code.
                if (!activity.canSubmit) {
                    Toast.makeText(activity, R.string.verification_not_ready, Toast.LENGTH_SHORT).show();
                    return;
                }
                String emailValue = "";
                if (activity.emailInput.getText() == null) {
                    emailValue = "";
                } else {
                    emailValue = activity.emailInput.getText().toString().trim();
                }
                // An empty or malformed address is refused before the account context is
                // consulted, so mayBeValidAddr only sees addresses that match the platform
                // pattern.
                if (TextUtils.isEmpty(emailValue) || !Patterns.EMAIL_ADDRESS.matcher(emailValue).matches() ? true : !AccountHolder.getContext(activity).mayBeValidAddr(emailValue)) {
                    Toast.makeText(activity, R.string.verification_invalid_email, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(activity.requestId)) {
                    Toast.makeText(activity, R.string.verification_code_not_requested, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Exact, case-sensitive comparison with the trimmed input, so retyping the address
                // in a different case counts as a change.
                if (!TextUtils.equals(emailValue, activity.requestedEmail)) {
                    Toast.makeText(activity, R.string.verification_email_changed, Toast.LENGTH_SHORT).show();
                    return;
                }
                String passwordValue = "";
                if (activity.passwordInput.getText() != null) {
                    passwordValue = activity.passwordInput.getText().toString().trim();
                }
                // Length is counted after trimming, so "  abc12 " becomes "abc12" with 5
                // characters and is refused.
                if (passwordValue.length() < 6) {
                    Toast.makeText(activity, R.string.verification_password_too_short, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(activity.verificationToken) || TextUtils.isEmpty(activity.verificationCode)) {
                    Toast.makeText(activity, R.string.verification_code_not_verified, Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.showProgress(activity.getString(R.string.verification_creating_account));
                new Thread(new VerificationTask(activity, passwordValue, 1)).start();
                return;
        }
    }
}
