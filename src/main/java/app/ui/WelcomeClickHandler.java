/*
 * Click listener that tells the welcome activity its input field was engaged. Both mode branches
 * make the same onInputFocused call, so the mode does not change the outcome.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import org.thoughtcrime.securesms.WelcomeActivity;

public final class WelcomeClickHandler implements View.OnClickListener {
    /**
     * Stored but not distinguishing; every value leads to the same call.
     */
    public final int mode;
    public final WelcomeActivity activity;
    public final EditText inputField;

    public WelcomeClickHandler(WelcomeActivity welcomeActivity, EditText editText, int i) {
        this.mode = i;
        this.activity = welcomeActivity;
        this.inputField = editText;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.onInputFocused(inputField);
                return;
            default:
                activity.onInputFocused(inputField);
                return;
        }
    }
}
