/*
 * Handles clicks on the profile screen by action code. Action 0 closes the activity, action 1
 * opens the profile context menu with entries shown according to the contact and chat, and any
 * other value goes to the header click handler.
 */
package app.ui;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.thoughtcrime.securesms.ProfileActivity;
import org.thoughtcrime.securesms.R;

public final class ProfileMenuClickListener implements View.OnClickListener {
  public final int action;
  public final ProfileActivity activity;
  public ProfileMenuClickListener(final ProfileActivity activity, final int action) {
    this.action = action;
    this.activity = activity;
  }
  @Override
  public final void onClick(final View view) {
    switch (action) {
      case 0: {
        activity.finish();
        return;
      }
      case 1: {
        final PopupMenu popupMenu = new PopupMenu(activity, view);
        activity.getMenuInflater().inflate(R.menu.profile_context_menu, popupMenu.getMenu());
        final Menu menu = popupMenu.getMenu();
        // Renaming and deleting the chat are offered only for a contact that is neither the device
        // contact nor the self contact.
        menu.findItem(R.id.menu_contact_name).setVisible(activity.isContact && !activity.isDeviceContact && !activity.isSelfContact);
        // Encryption info and verification need a chat with a contact that is not the self chat.
        menu.findItem(R.id.menu_encrdecr).setVisible(activity.isChatWithContact() && !activity.isSelfChat());
        menu.findItem(R.id.menu_verify).setVisible(activity.isChatWithContact() && !activity.isSelfChat());
        menu.findItem(R.id.menu_delete_chat).setVisible(activity.isContact && !activity.isDeviceContact && !activity.isSelfContact);
        // A chatId of 0 means there is no chat, so the status, pin and archive entries are hidden.
        final boolean hasChat = activity.chatId != 0;
        menu.findItem(R.id.menu_status).setVisible(hasChat);
        // For a muted chat the status entry is retitled to unmute.
        if (hasChat && activity.dcContext.getChat(activity.chatId).isMuted()) {
          menu.findItem(R.id.menu_status).setTitle(R.string.menu_unmute);
        }
        menu.findItem(R.id.menu_pin).setVisible(hasChat);
        menu.findItem(R.id.menu_archive).setVisible(hasChat);
        popupMenu.setOnMenuItemClickListener(new ProfileMenuItemListener(activity));
        popupMenu.show();
        return;
      }
      default: {
        activity.onHeaderClicked();
      }
    }
  }
}
