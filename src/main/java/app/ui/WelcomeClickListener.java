/*
 * Routes a click on the welcome screen to one of WelcomeActivity's actions, chosen by the index
 * given at construction. Indexes 3 and 4 open the same key-login screen, and any index above 4
 * runs the "more" action.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import accounts.AccountHolder;
import app.device.DeviceManager;
import org.thoughtcrime.securesms.AccountCreationEntryActivity;
import org.thoughtcrime.securesms.KeyLoginActivity;
import org.thoughtcrime.securesms.WelcomeActivity;

public final class WelcomeClickListener implements View.OnClickListener {

    public final WelcomeActivity activity;
    public final int action;

    public WelcomeClickListener(WelcomeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                activity.handleMainAction();
                return;
            case 1:
                // With an account already configured, the switch goes through DeviceManager's
                // confirmation and then WelcomeTask step 2; otherwise the creation screen opens
                // directly.
                boolean isConfigured = AccountHolder.getContext(activity).isConfigured() == 1;
                if (isConfigured) {
                    DeviceManager.getInstance().runWithConfirmation(activity, new WelcomeTask(activity, 2));
                } else {
                    activity.startActivity(new Intent(activity, AccountCreationEntryActivity.class));
                }
                return;
            case 2:
                activity.handleSecondaryAction();
                return;
            case 3:
                activity.startActivity(new Intent(activity, KeyLoginActivity.class));
                return;
            case 4:
                activity.startActivity(new Intent(activity, KeyLoginActivity.class));
                return;
            default:
                activity.handleMoreAction();
                return;
        }
    }
}
