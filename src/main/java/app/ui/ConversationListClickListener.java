/*
 * Routes clicks on the conversation list screen to the activity, its list fragment or popup
 * windows, with actionId choosing the branch in one switch. Branches that build popups wire the
 * popup rows to new instances of this class (ids 13 to 15 for the add menu) or to
 * PopupActionListener, so one class serves the toolbar, the tabs and the popup rows. The add menu
 * is kept in the activity's addMenuPopup field, and a second tap on the add button dismisses it.
 * Branches that use conversationListFragment do nothing when it is null, and any id outside 0 to
 * 17 opens the selection popup over the tapped view.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.thoughtcrime.securesms.ApplicationPreferencesActivity;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.GroupCreateActivity;
import org.thoughtcrime.securesms.NewConversationActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.contacts.NewContactActivity;

import app.backup.MailUtils;
import app.device.DeviceManager;
import shortcuts.ShortcutListProvider;

public final class ConversationListClickListener implements View.OnClickListener {
    public final int actionId;
    public final ConversationListActivity conversationListActivity;

    public ConversationListClickListener(ConversationListActivity conversationListActivity, int actionId) {
        this.actionId = actionId;
        this.conversationListActivity = conversationListActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                ShortcutListProvider.show(conversationListActivity, null);
                break;
            case 1:
                PopupWindow popupWindow = conversationListActivity.addMenuPopup;
                // A tap while the menu is showing closes it; otherwise a new popup is built and
                // stored in the activity field, replacing any earlier reference.
                if (popupWindow != null && popupWindow.isShowing()) {
                    conversationListActivity.dismissAddMenu();
                    break;
                } else {
                    View viewInflate = LayoutInflater.from(conversationListActivity).inflate(R.layout.conversation_list_add_menu, null, false);
                    viewInflate.findViewById(R.id.add_new_contact).setOnClickListener(new ConversationListClickListener(conversationListActivity, 13));
                    viewInflate.findViewById(R.id.add_new_group).setOnClickListener(new ConversationListClickListener(conversationListActivity, 14));
                    viewInflate.findViewById(R.id.add_menu_other).setOnClickListener(new ConversationListClickListener(conversationListActivity, 15));
                    // Fixed width of 132dp in pixels; the height wraps the inflated menu.
                    int iDpToPxInt = MailUtils.dpToPxInt(conversationListActivity, 132);
                    // The true flag makes the popup focusable, so together with
                    // setOutsideTouchable a touch outside it dismisses it.
                    conversationListActivity.addMenuPopup = new PopupWindow(viewInflate, iDpToPxInt, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    // A transparent background keeps the layout's own look while giving
                    // PopupWindow a background, which outside-touch dismissal needs on older
                    // platform versions.
                    conversationListActivity.addMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    conversationListActivity.addMenuPopup.setOutsideTouchable(true);
                    conversationListActivity.addMenuPopup.setElevation(MailUtils.dpToPxInt(conversationListActivity, 10));
                    conversationListActivity.addMenuPopup.setOnDismissListener(new DismissListener(conversationListActivity, 0));
                    // Marks the add button as selected while the menu is open.
                    conversationListActivity.addButton.setSelected(true);
                    // The popup is offset 2dp right and 4dp down; Gravity.END
                    // aligns it to the end edge of the add button.
                    conversationListActivity.addMenuPopup.showAsDropDown(conversationListActivity.addButton, MailUtils.dpToPxInt(conversationListActivity, 2), MailUtils.dpToPxInt(conversationListActivity, 4), Gravity.END);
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
                // Devices open only when the activity was not started for sharing; during sharing
                // the tap does nothing.
                if (!MailUtils.isSharingIntent(conversationListActivity)) {
                    DeviceManager.getInstance();
                    DeviceManager.open(conversationListActivity, false);
                    break;
                }
                break;
            case 5:
                ConversationSelectionBase conversationSelectionBase = conversationListActivity.conversationListFragment;
                // Selection mode is left only when the fragment exists and is currently in it;
                // otherwise the tap is ignored.
                if (conversationSelectionBase != null && conversationSelectionBase.inSelectionMode) {
                    conversationSelectionBase.exitSelectionMode();
                    break;
                }
                break;
            case 6:
                ConversationSelectionBase conversationSelectionBase2 = conversationListActivity.conversationListFragment;
                if (conversationSelectionBase2 != null) {
                    // Chooses menu_read when hasUnreadMessages() is true and menu_unread
                    // otherwise, then sends it through the fragment's handleMenuItem.
                    conversationSelectionBase2.handleMenuItem(conversationSelectionBase2.hasUnreadMessages() ? R.id.menu_read : R.id.menu_unread);
                    break;
                }
                break;
            case 7:
                // Add-menu row branches close the popup before acting, so it does not stay over
                // the next screen or choice.
                conversationListActivity.dismissAddMenu();
                conversationListActivity.handleMenuChoice(true);
                break;
            case 8:
                conversationListActivity.dismissAddMenu();
                conversationListActivity.handleMenuChoice(false);
                break;
            case 9:
                conversationListActivity.dismissAddMenu();
                conversationListActivity.startActivity(new Intent(conversationListActivity, NewConversationActivity.class));
                break;
            case 10:
                conversationListActivity.dismissAddMenu();
                conversationListActivity.startActivity(new Intent(conversationListActivity, ApplicationPreferencesActivity.class));
                break;
            case 11:
                // Cases 11 and 12 pass the activity's first or second tab to its tab handler.
                conversationListActivity.onTabClicked(conversationListActivity.firstTab);
                break;
            case 12:
                conversationListActivity.onTabClicked(conversationListActivity.secondTab);
                break;
            case 13:
                conversationListActivity.dismissAddMenu();
                conversationListActivity.startActivity(new Intent(conversationListActivity, NewContactActivity.class));
                break;
            case 14:
                conversationListActivity.dismissAddMenu();
                conversationListActivity.startActivity(new Intent(conversationListActivity, GroupCreateActivity.class));
                break;
            case 15:
                conversationListActivity.dismissAddMenu();
                conversationListActivity.onAddMenuOther();
                break;
            case 16:
                ConversationSelectionBase conversationSelectionBase3 = conversationListActivity.conversationListFragment;
                if (conversationSelectionBase3 != null) {
                    // Cases 16 and 17 send fixed menu ids through handleMenuItem, the same entry
                    // point case 6 uses.
                    conversationSelectionBase3.handleMenuItem(R.id.exit_visibility);
                    break;
                }
                break;
            case 17:
                ConversationSelectionBase conversationSelectionBase4 = conversationListActivity.conversationListFragment;
                if (conversationSelectionBase4 != null) {
                    conversationSelectionBase4.handleMenuItem(R.id.delete_chat);
                    break;
                }
                break;
            default:
                if (conversationListActivity.conversationListFragment != null) {
                    View viewInflate2 = LayoutInflater.from(conversationListActivity).inflate(R.layout.chat_selection_popup, null, false);
                    View viewFindViewById = viewInflate2.findViewById(R.id.popup_mute_row);
                    View viewFindViewById2 = viewInflate2.findViewById(R.id.popup_pin_row);
                    View viewFindViewById3 = viewInflate2.findViewById(R.id.popup_add_to_home_screen);
                    TextView textView = viewInflate2.findViewById(R.id.popup_mute_label);
                    TextView textView2 = viewInflate2.findViewById(R.id.popup_pin_label);
                    View viewFindViewById4 = viewInflate2.findViewById(R.id.popup_add_to_home_screen_divider);
                    // Both labels are picked from the fragment's anyChatMuted() and
                    // anyChatVisible() results at the time the popup opens.
                    textView.setText(conversationListActivity.conversationListFragment.anyChatMuted() ? R.string.menu_mute : R.string.menu_unmute);
                    textView2.setText(conversationListActivity.conversationListFragment.anyChatVisible() ? R.string.pin_chat : R.string.unpin_chat);
                    // The pin row is hidden in every case, though it still gets a listener below.
                    viewFindViewById2.setVisibility(View.GONE);
                    // Add-to-home-screen and its divider show only when exactly one chat is
                    // selected; the divider may be missing from the layout, hence the null check.
                    boolean singleSelection = conversationListActivity.conversationListFragment.getSelectionState().selectedIds.size() == 1;
                    viewFindViewById3.setVisibility(singleSelection ? View.VISIBLE : View.GONE);
                    if (viewFindViewById4 != null) {
                        viewFindViewById4.setVisibility(singleSelection ? View.VISIBLE : View.GONE);
                    }
                    // The popup is 188dp wide in pixels; the same value is used for measuring and
                    // for the horizontal offset.
                    int iDpToPxInt2 = MailUtils.dpToPxInt(conversationListActivity, 188);
                    PopupWindow popupWindow2 = new PopupWindow(viewInflate2, iDpToPxInt2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow2.setOutsideTouchable(true);
                    popupWindow2.setElevation(MailUtils.dpToPxInt(conversationListActivity, 12));
                    // Each row's listener gets the popup window and a row index: 0 for pin, 1 for
                    // mute, 2 for add to home screen.
                    viewFindViewById2.setOnClickListener(new PopupActionListener(conversationListActivity, popupWindow2, 0));
                    viewFindViewById.setOnClickListener(new PopupActionListener(conversationListActivity, popupWindow2, 1));
                    viewFindViewById3.setOnClickListener(new PopupActionListener(conversationListActivity, popupWindow2, 2));
                    // Measured before showing, at exactly 188dp wide with unbounded height,
                    // because the vertical offset needs the popup's height in advance.
                    viewInflate2.measure(View.MeasureSpec.makeMeasureSpec(iDpToPxInt2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int measuredHeight = viewInflate2.getMeasuredHeight();
                    // With START gravity, anchor width minus popup width lines up the right edges.
                    // For example, a 1080px anchor and a 376px popup (188dp at density 2) give an
                    // x offset of 704.
                    int width = view.getWidth() - iDpToPxInt2;
                    // showAsDropDown places the popup below the anchor, so the y offset subtracts
                    // anchor height, popup height and an 8dp gap. For example, 48 + 300 + 16 gives
                    // -364, leaving the popup's bottom 16px above the anchor's top.
                    int height = view.getHeight();
                    // Open the popup above the anchor, right-aligned to it.
                    popupWindow2.showAsDropDown(view, width, -(MailUtils.dpToPxInt(conversationListActivity, 8) + (measuredHeight + height)), Gravity.START);
                    break;
                }
                break;
        }
    }
}
