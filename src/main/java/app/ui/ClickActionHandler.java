/*
 * Click listener whose behaviour is chosen by the action code given at construction; the code
 * cannot change afterwards because the field is final.
 */
package app.ui;

import android.view.View;

/**
 * Action 0 dismisses AaMailHelper's popup; every other action does nothing.
 */
public final class ClickActionHandler implements View.OnClickListener {
    public final int action;

    public ClickActionHandler(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AaMailHelper.dismissPopup();
                return;
            default:
                return;
        }
    }
}
