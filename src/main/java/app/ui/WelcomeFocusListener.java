/*
 * Focus listener that calls the welcome activity's onInputFocused when a view gains focus, passing
 * the stored field rather than the view it was given. Losing focus does nothing.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import org.thoughtcrime.securesms.WelcomeActivity;

public final class WelcomeFocusListener implements View.OnFocusChangeListener {
    public final WelcomeActivity activity;
    public final EditText inputField;

    public WelcomeFocusListener(WelcomeActivity welcomeActivity, EditText editText) {
        this.activity = welcomeActivity;
        this.inputField = editText;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.onInputFocused(inputField);
        }
    }
}
