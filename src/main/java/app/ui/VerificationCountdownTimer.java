/*
 * Drives a 60-second resend countdown on the verification screen, ticking once a second. On finish
 * it clears the activity's timer reference and notifies the activity.
 */
package app.ui;

import android.os.CountDownTimer;

import org.thoughtcrime.securesms.AccountCreationVerificationActivity;
import org.thoughtcrime.securesms.R;

public final class VerificationCountdownTimer extends CountDownTimer {
    public final AccountCreationVerificationActivity activity;

    public VerificationCountdownTimer(AccountCreationVerificationActivity activity) {
        super(60_000L, 1_000L);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // The floor of 1 keeps "0" from showing. For example, 400 ms left gives 400 / 1000 = 0,
        // shown as 1.
        long seconds = Math.max(1L, millisUntilFinished / 1000L);
        this.activity.countdownView.setText(this.activity.getString(R.string.verification_resend_countdown, seconds));
    }

    @Override
    public final void onFinish() {
        // The reference is cleared before the callback, so onCountdownFinished sees no running
        // timer.
        activity.countdownTimer = null;
        activity.onCountdownFinished();
    }
}
