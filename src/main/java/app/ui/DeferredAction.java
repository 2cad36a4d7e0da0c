/*
 * Wraps deferred work for an account screen as a Runnable: the constructor keeps an action code
 * and the screen, and run dispatches on that code to refresh chats, post a device message, or
 * rebuild the options menu.
 */
package app.ui;

import android.content.Context;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import accounts.AccountHolder;
import base.AccountScreen;
import chat.ChatRefresher;

import org.thoughtcrime.securesms.R;

/**
 * Runnable doing one of several actions on an activity, selected by {@code action}.
 */
public final class DeferredAction implements Runnable {

    public final int action;
    public final AccountScreen account;

    public DeferredAction(int action, AccountScreen account) {
        this.action = action;
        this.account = account;
    }

    @Override
    public final void run() {
        // Codes other than 0 and 1 all fall through to menu invalidation, so an unknown code still
        // invalidates the menu.
        switch (this.action) {
            case 0:
                ChatRefresher.refresh(this.account);
                return;
            case 1:
                // device message telling the user that notifications are disabled
                DcContext dcContext = AccountHolder.getContext((Context) this.account);
                DcMsg dcMsg = new DcMsg(dcContext, 10);
                dcMsg.setText("👉 " + (((Context) this.account).getString(R.string.notifications_disabled)) + " 👈\n\n" + (((Context) this.account).getString(R.string.notifications_disabled_explain)));
                dcContext.addDeviceMsg("android.notifications-disabled", dcMsg);
                return;
            default:
                this.account.invalidateOptionsMenu();
                return;
        }
    }
}
