/*
 * Click listener for popup menu entries. It dismisses the popup, then passes a menu id to the
 * activity's menuController: action 0 gives wallet, 1 gives account and any other value gives
 * self_eat.
 */
package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.R;

public final class PopupActionListener implements View.OnClickListener {
    public final PopupWindow popup;
    public final ConversationListActivity activity;
    public final int action;

    public PopupActionListener(ConversationListActivity activity, PopupWindow popup, int action) {
        this.action = action;
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // In every branch the popup is closed before the menu action runs.
                popup.dismiss();
                activity.menuController.performAction(R.id.wallet);
                break;
            case 1:
                popup.dismiss();
                activity.menuController.performAction(R.id.account);
                break;
            default:
                popup.dismiss();
                activity.menuController.performAction(R.id.self_eat);
                break;
        }
    }
}
