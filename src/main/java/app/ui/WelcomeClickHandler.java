package app.ui;

import android.view.View;
import android.widget.EditText;

import org.thoughtcrime.securesms.WelcomeActivity;

/**
 * Both modes make the same onInputFocused call with the same field.
 */
public final class WelcomeClickHandler implements View.OnClickListener {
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
        int i = this.mode;
        EditText editText = this.inputField;
        WelcomeActivity welcomeActivity = this.activity;
        switch (i) {
            case 0:
                welcomeActivity.onInputFocused(editText);
                return;
            default:
                welcomeActivity.onInputFocused(editText);
                return;
        }
    }
}
