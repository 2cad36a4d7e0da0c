package app.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.thoughtcrime.securesms.ApplicationPreferencesActivity;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.GroupCreateActivity;
import org.thoughtcrime.securesms.NewConversationActivity;
import org.thoughtcrime.securesms.contacts.NewContactActivity;

import app.backup.MailUtils;
import app.device.DeviceManager;
import shortcuts.ShortcutListProvider;

/**
 * One listener serves many conversation-list controls, chosen by actionId. Ids 13–15 are the
 * add-menu items wired in case 1. Ids 7–10 and 13–15 close the add menu before acting. Any id
 * above 17 opens the selection popup.
 */
public final class ConversationListClickListener implements View.OnClickListener {
    public final int actionId;
    public final ConversationListActivity activity;

    public ConversationListClickListener(ConversationListActivity conversationListActivity, int actionId) {
        this.actionId = actionId;
        this.activity = conversationListActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.actionId;
        ConversationListActivity conversationListActivity = this.activity;
        switch (action) {
            case 0:
                ShortcutListProvider.show(conversationListActivity, null);
                break;
            case 1:
                PopupWindow popupWindow = conversationListActivity.addMenuPopup;
                // A tap while the add menu is showing closes it instead of stacking a second
                // popup.
                if (popupWindow != null && popupWindow.isShowing()) {
                    conversationListActivity.dismissAddMenu();
                    break;
                } else {
                    View viewInflate = LayoutInflater.from(conversationListActivity).inflate(2131558465, (ViewGroup) null, false);
                    viewInflate.findViewById(2131361866).setOnClickListener(new ConversationListClickListener(conversationListActivity, 13));
                    viewInflate.findViewById(2131361867).setOnClickListener(new ConversationListClickListener(conversationListActivity, 14));
                    viewInflate.findViewById(2131361893).setOnClickListener(new ConversationListClickListener(conversationListActivity, 15));
                    int iDpToPxInt = MailUtils.dpToPxInt(conversationListActivity, 132);
                    // The popup is 132dp wide with wrap-content height. It is focusable so it
                    // takes touch focus and the back key can close it.
                    conversationListActivity.addMenuPopup = new PopupWindow(viewInflate, iDpToPxInt, -2, true);
                    // The transparent background drawable gives the window a background without
                    // hiding the layout's own look, which outside-touch dismissal relies on.
                    conversationListActivity.addMenuPopup.setBackgroundDrawable(new ColorDrawable(0));
                    conversationListActivity.addMenuPopup.setOutsideTouchable(true);
                    conversationListActivity.addMenuPopup.setElevation(MailUtils.dpToPxInt(conversationListActivity, 10));
                    // addButton is marked selected while the popup is open. The dismiss listener
                    // is attached before showing, so every way of closing reaches it.
                    conversationListActivity.addMenuPopup.setOnDismissListener(new DismissListener(conversationListActivity, 0));
                    conversationListActivity.addButton.setSelected(true);
                    // The popup is offset 2dp right and 4dp down; 8388613 is Gravity.END, which
                    // aligns it to the end edge of the add button.
                    conversationListActivity.addMenuPopup.showAsDropDown(conversationListActivity.addButton, MailUtils.dpToPxInt(conversationListActivity, 2), MailUtils.dpToPxInt(conversationListActivity, 4), 8388613);
                    break;
                }
            case 2:
                DeviceManager.getInstance();
                DeviceManager.open(conversationListActivity, false);
                break;
            case 3:
                DeviceManager.getInstance();
                DeviceManager.open(conversationListActivity, false);
                break;
            case 4:
                // Inside a sharing flow this tap does nothing.
                if (!MailUtils.isSharingIntent(conversationListActivity)) {
                    DeviceManager.getInstance();
                    DeviceManager.open(conversationListActivity, false);
                    break;
                }
                break;
            case 5:
                ConversationSelectionBase conversationSelectionBase = conversationListActivity.conversationListFragment;
                // This only leaves selection mode when the fragment exists and is in it; otherwise
                // it does nothing.
                if (conversationSelectionBase != null && conversationSelectionBase.inSelectionMode) {
                    conversationSelectionBase.exitSelectionMode();
                    break;
                }
                break;
            case 6:
                ConversationSelectionBase conversationSelectionBase2 = conversationListActivity.conversationListFragment;
                if (conversationSelectionBase2 != null) {
                    // One button sends one of two menu items, chosen by whether any unread
                    // messages exist.
                    conversationSelectionBase2.handleMenuItem(conversationSelectionBase2.hasUnreadMessages() ? 2131362526 : 2131362525);
                    break;
                }
                break;
            case 7:
                conversationListActivity.dismissAddMenu();
                conversationListActivity.handleMenuChoice(true);
                break;
            case 8:
                conversationListActivity.dismissAddMenu();
                conversationListActivity.handleMenuChoice(false);
                break;
            case 9:
                conversationListActivity.dismissAddMenu();
                conversationListActivity.startActivity(new Intent(conversationListActivity, (Class<?>) NewConversationActivity.class));
                break;
            case 10:
                conversationListActivity.dismissAddMenu();
                conversationListActivity.startActivity(new Intent(conversationListActivity, (Class<?>) ApplicationPreferencesActivity.class));
                break;
            case 11:
                conversationListActivity.onTabClicked(conversationListActivity.firstTab);
                break;
            case 12:
                conversationListActivity.onTabClicked(conversationListActivity.secondTab);
                break;
            case 13:
                conversationListActivity.dismissAddMenu();
                conversationListActivity.startActivity(new Intent(conversationListActivity, (Class<?>) NewContactActivity.class));
                break;
            case 14:
                conversationListActivity.dismissAddMenu();
                conversationListActivity.startActivity(new Intent(conversationListActivity, (Class<?>) GroupCreateActivity.class));
                break;
            case 15:
                conversationListActivity.dismissAddMenu();
                conversationListActivity.onAddMenuOther();
                break;
            case 16:
                ConversationSelectionBase conversationSelectionBase3 = conversationListActivity.conversationListFragment;
                if (conversationSelectionBase3 != null) {
                    conversationSelectionBase3.handleMenuItem(2131362532);
                    break;
                }
                break;
            case 17:
                ConversationSelectionBase conversationSelectionBase4 = conversationListActivity.conversationListFragment;
                if (conversationSelectionBase4 != null) {
                    conversationSelectionBase4.handleMenuItem(2131362518);
                    break;
                }
                break;
            default:
                // Without a fragment the button does nothing.
                if (conversationListActivity.conversationListFragment != null) {
                    View viewInflate2 = LayoutInflater.from(conversationListActivity).inflate(2131558720, (ViewGroup) null, false);
                    View viewFindViewById = viewInflate2.findViewById(2131361889);
                    View viewFindViewById2 = viewInflate2.findViewById(2131361891);
                    View viewFindViewById3 = viewInflate2.findViewById(2131361896);
                    TextView textView = (TextView) viewInflate2.findViewById(2131361890);
                    TextView textView2 = (TextView) viewInflate2.findViewById(2131361892);
                    View viewFindViewById4 = viewInflate2.findViewById(2131361897);
                    // Labels follow the current state: whether any selected chat is muted and
                    // whether any is visible.
                    textView.setText(conversationListActivity.conversationListFragment.anyChatMuted() ? 2131952386 : 2131952405);
                    textView2.setText(conversationListActivity.conversationListFragment.anyChatVisible() ? 2131952574 : 2131952880);
                    viewFindViewById2.setVisibility(8);
                    // These options appear only when exactly one chat is selected.
                    // viewFindViewById4 may be absent from the layout, hence the null check.
                    boolean singleSelection = conversationListActivity.conversationListFragment.getSelectionState().selectedIds.size() == 1;
                    viewFindViewById3.setVisibility(singleSelection ? 0 : 8);
                    if (viewFindViewById4 != null) {
                        viewFindViewById4.setVisibility(singleSelection ? 0 : 8);
                    }
                    int iDpToPxInt2 = MailUtils.dpToPxInt(conversationListActivity, 188);
                    PopupWindow popupWindow2 = new PopupWindow(viewInflate2, iDpToPxInt2, -2, true);
                    popupWindow2.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow2.setOutsideTouchable(true);
                    popupWindow2.setElevation(MailUtils.dpToPxInt(conversationListActivity, 12));
                    viewFindViewById2.setOnClickListener(new PopupActionListener(conversationListActivity, popupWindow2, 0));
                    viewFindViewById.setOnClickListener(new PopupActionListener(conversationListActivity, popupWindow2, 1));
                    viewFindViewById3.setOnClickListener(new PopupActionListener(conversationListActivity, popupWindow2, 2));
                    // Measuring at exactly 188dp wide with unspecified height gives the popup's
                    // height before it is shown, which is needed to place it above the anchor.
                    viewInflate2.measure(View.MeasureSpec.makeMeasureSpec(iDpToPxInt2, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
                    int measuredHeight = viewInflate2.getMeasuredHeight();
                    // Example at density 2 with an anchor 100px wide and 40px tall: the popup is
                    // 376px wide, so the x offset is 100 − 376 = −276 and the right edges meet.
                    // With a measured height of 200, y = −(16 + 200 + 40) = −256, leaving the
                    // popup's bottom 16px above the anchor's top.
                    int width = view.getWidth() - iDpToPxInt2;
                    int height = view.getHeight();
                    // Open the popup above the anchor, right-aligned to it.
                    popupWindow2.showAsDropDown(view, width, -(MailUtils.dpToPxInt(conversationListActivity, 8) + (measuredHeight + height)), 8388611);
                    break;
                }
                break;
        }
    }
}
