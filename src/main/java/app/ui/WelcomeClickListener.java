package app.ui;

import android.content.Intent;
import android.view.View;

import accounts.AccountHolder;
import app.device.DeviceManager;
import org.thoughtcrime.securesms.AccountCreationEntryActivity;
import org.thoughtcrime.securesms.KeyLoginActivity;
import org.thoughtcrime.securesms.WelcomeActivity;

/**
 * One listener serves several buttons, selected by action. Codes 3 and 4 both open
 * KeyLoginActivity, and any code outside 0–4 calls handleMoreAction.
 */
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
                WelcomeActivity welcomeActivity = activity;
                welcomeActivity.handleMainAction();
                return;
            case 1:
                WelcomeActivity welcomeActivity2 = activity;
                boolean isConfigured = AccountHolder.getContext(welcomeActivity2).isConfigured() == 1;
                // With a configured account, creating another first needs device confirmation.
                // WelcomeTask action 2 then hides progress and opens account creation. Without an
                // account it opens directly.
                if (isConfigured) {
                    DeviceManager.getInstance().runWithConfirmation(welcomeActivity2, new WelcomeTask(welcomeActivity2, 2));
                } else {
                    welcomeActivity2.startActivity(new Intent(welcomeActivity2, AccountCreationEntryActivity.class));
                }
                return;
            case 2:
                WelcomeActivity welcomeActivity3 = activity;
                welcomeActivity3.handleSecondaryAction();
                return;
            case 3:
                WelcomeActivity welcomeActivity4 = activity;
                welcomeActivity4.startActivity(new Intent(welcomeActivity4, KeyLoginActivity.class));
                return;
            case 4:
                WelcomeActivity welcomeActivity5 = activity;
                welcomeActivity5.startActivity(new Intent(welcomeActivity5, KeyLoginActivity.class));
                return;
            default:
                WelcomeActivity welcomeActivity6 = activity;
                welcomeActivity6.handleMoreAction();
                return;
        }
    }
}
