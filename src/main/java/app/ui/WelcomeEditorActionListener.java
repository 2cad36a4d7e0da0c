/*
 * Keyboard action handler for WelcomeActivity inputs, where mode picks the behavior: mode 0 moves
 * focus to the activity's next input on Next, and any other mode responds to Done.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.thoughtcrime.securesms.WelcomeActivity;

public final class WelcomeEditorActionListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final WelcomeActivity activity;

    public WelcomeEditorActionListener(WelcomeActivity welcomeActivity, int mode) {
        this.mode = mode;
        this.activity = welcomeActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning true consumes the action. Any other action id returns false, so the default
        // IME handling runs.
        switch (mode) {
            case 0:
                if (actionId != EditorInfo.IME_ACTION_NEXT) {
                    return false;
                } else {
                    activity.focusInput(activity.nextInput);
                    return true;
                }
            default:
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                } else {
                    // Done presses the continue button only while it is enabled. Otherwise focus
                    // moves to the next input, just as Next does in mode 0.
                    if (activity.continueButton.isEnabled()) {
                        activity.continueButton.performClick();
                    } else {
                        activity.focusInput(activity.nextInput);
                    }
                    return true;
                }
        }
    }
}
