package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import org.thoughtcrime.securesms.WelcomeActivity;

/**
 * Mode 0 acts only on the IME "next" action and moves focus. Any other mode acts only on "done".
 * Every other action returns false, so the default handling still runs.
 */
public final class WelcomeEditorActionListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final WelcomeActivity activity;

    public WelcomeEditorActionListener(WelcomeActivity welcomeActivity, int mode) {
        this.mode = mode;
        this.activity = welcomeActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        int currentMode = this.mode;
        WelcomeActivity welcomeActivity = this.activity;
        switch (currentMode) {
            case 0:
                // 5 = IME "next"
                if (actionId != 5) {
                    return false;
                } else {
                    welcomeActivity.focusInput(welcomeActivity.nextInput);
                    return true;
                }
            default:
                // 6 = IME "done"
                if (actionId != 6) {
                    return false;
                } else {
                    // If continue is disabled, "done" moves focus on instead, so the user is taken
                    // to the next field.
                    if (welcomeActivity.continueButton.isEnabled()) {
                        welcomeActivity.continueButton.performClick();
                    } else {
                        welcomeActivity.focusInput(welcomeActivity.nextInput);
                    }
                    return true;
                }
        }
    }
}
