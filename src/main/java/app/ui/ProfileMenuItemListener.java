/*
 * Handles the profile screen's overflow popup menu, dispatching on the clicked item's id. It
 * returns true for each handled id and false for any other. Actions either call back into
 * ProfileActivity, start another activity, change chat or contact state through the activity's
 * dcContext, or open confirmation and choice dialogs whose buttons get their own listeners. Most
 * branches read contactId or chatId from the activity, so those must be valid whenever the menu
 * can be clicked.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.b44t.messenger.DcContact;

import org.thoughtcrime.securesms.ConversationListRelayingActivity;
import org.thoughtcrime.securesms.GroupCreateActivity;
import org.thoughtcrime.securesms.ProfileActivity;
import org.thoughtcrime.securesms.R;

import app.backup.ActivityChecks;
import app.backup.MailUtils;
import dialogs.MuteDialog;
import ui.click.StatsObserver;
import vibration.VibrateSettings;

public final class ProfileMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final ProfileActivity profileActivity;

    public ProfileMenuItemListener(ProfileActivity profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.edit_profile) {
            profileActivity.openEditor();
            return true;
        }
        if (itemId == R.id.share) {
            Intent intent = new Intent();
            DcContact contact = profileActivity.dcContext.getContact(profileActivity.contactId);
            // Key contacts are shared by their id, other contacts as a draft text holding their
            // address; both cases set is_sharing and go through ConversationListRelayingActivity.
            if (contact.isKeyContact()) {
                intent.putExtra("shared_contact_id", profileActivity.contactId);
                intent.putExtra("is_sharing", true);
            } else {
                intent.putExtra("draft_text", contact.getAddr());
                intent.putExtra("is_sharing", true);
            }
            intent.setComponent(new ComponentName(profileActivity, ConversationListRelayingActivity.class));
            profileActivity.startActivity(intent);
            return true;
        }
        // uri starts null and is assigned only in the sound branch.
        Uri uri = null;
        if (itemId == R.id.menu_status) {
            // A muted chat is unmuted directly with a duration of 0, which is skipped when chatId
            // is 0; an unmuted chat gets the mute-duration dialog instead. Both paths return true.
            if (profileActivity.dcContext.getChat(profileActivity.chatId).isMuted()) {
                int chatId = profileActivity.chatId;
                if (chatId != 0) {
                    profileActivity.dcContext.setChatMuteDuration(chatId, 0L);
                }
            } else {
                MuteDialog.show(profileActivity, new StatsObserver(profileActivity, 24));
            }
            return true;
        }
        if (itemId == R.id.menu_sound) {
            Uri ringtoneUri = MailUtils.getRingtoneUri(profileActivity, profileActivity.dcContext.getAccountId(), profileActivity.chatId);
            Uri defaultUri = MailUtils.getNotificationRingtone(profileActivity);
            // Current ringtone for the picker: no stored value selects the system default
            // notification sound, an empty stored value leaves uri null, and any other value
            // preselects itself.
            if (ringtoneUri == null) {
                uri = Settings.System.DEFAULT_NOTIFICATION_URI;
            } else if (!ringtoneUri.toString().isEmpty()) {
                uri = ringtoneUri;
            }
            Intent pickerIntent = new Intent("android.intent.action.RINGTONE_PICKER");
            pickerIntent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", true);
            pickerIntent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true);
            pickerIntent.putExtra("android.intent.extra.ringtone.DEFAULT_URI", defaultUri);
            pickerIntent.putExtra("android.intent.extra.ringtone.TYPE", RingtoneManager.TYPE_NOTIFICATION);
            pickerIntent.putExtra("android.intent.extra.ringtone.EXISTING_URI", uri);
            // Request code 1 lets the activity's onActivityResult recognise the picked ringtone.
            profileActivity.startActivityForResult(pickerIntent, 1);
            return true;
        }
        if (itemId == R.id.menu_vibrate) {
            // A one-element array holds the selected index and starts at the stored pattern's
            // index. The same array goes to the choice listener and the OK listener, so both share
            // one mutable slot.
            int[] iArr = {VibrateSettings.toIndex(MailUtils.getVibratePattern(profileActivity, profileActivity.dcContext.getAccountId(), profileActivity.chatId))};
            androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(profileActivity);
            alertBuilder.setTitle(R.string.pref_vibrate);
            ChoiceDialogListener choiceListener = new ChoiceDialogListener(iArr, 7);
            // Single-choice list of vibration options with the current one checked.
            alertBuilder.setSingleChoiceItems(alertBuilder.getContext().getResources().getTextArray(R.array.vibrate_options),
                    iArr[0], choiceListener);
            // Cancel has no listener, so it only closes the dialog.
            alertBuilder.setPositiveButton(R.string.ok, new DialogActionListener(9, profileActivity, iArr)).setNegativeButton(R.string.cancel, null).show();
            return true;
        }
        if (itemId == R.id.block_contact) {
            if (profileActivity.dcContext.getContact(profileActivity.contactId).isBlocked()) {
                androidx.appcompat.app.AlertDialog.Builder alertBuilder2 = new androidx.appcompat.app.AlertDialog.Builder(profileActivity);
                alertBuilder2.setMessage(R.string.ask_unblock_contact);
                alertBuilder2.setCancelable(true);
                // Unblocking is confirmed through BlockContactListener with action 0, and blocking
                // below uses action 1.
                alertBuilder2.setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.menu_unblock_contact, new BlockContactListener(profileActivity, 0)).show();
                return true;
            }
            androidx.appcompat.app.AlertDialog.Builder alertBuilder3 = new androidx.appcompat.app.AlertDialog.Builder(profileActivity);
            alertBuilder3.setMessage(R.string.ask_block_contact);
            alertBuilder3.setCancelable(true);
            // -1 is DialogInterface.BUTTON_POSITIVE, so styleButton gets the shown dialog and its
            // block button.
            ActivityChecks.styleButton(alertBuilder3.setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.menu_block_contact, new BlockContactListener(profileActivity, 1)).show(), -1);
            return true;
        }
        if (itemId == R.id.menu_clone) {
            Intent cloneIntent = new Intent(profileActivity, GroupCreateActivity.class);
            cloneIntent.putExtra("clone_chat", profileActivity.chatId);
            profileActivity.startActivity(cloneIntent);
            return true;
        }
        if (itemId == R.id.show_encr_info) {
            // Contact profiles show the contact's encryption info; any other profile shows the
            // chat's.
            String contactEncrInfo = profileActivity.isContactProfile() ? profileActivity.dcContext.getContactEncrInfo(profileActivity.contactId) : profileActivity.dcContext.getChatEncrInfo(profileActivity.chatId);
            androidx.appcompat.app.AlertDialog.Builder alertBuilder4 = new androidx.appcompat.app.AlertDialog.Builder(profileActivity);
            alertBuilder4.setMessage(contactEncrInfo);
            // The message view exists only after show(), so it is looked up on the returned dialog
            // and made selectable so the text can be copied; a missing view is skipped.
            TextView textView = (TextView) alertBuilder4.setPositiveButton(android.R.string.ok, null).show().findViewById(android.R.id.message);
            if (textView != null) {
                textView.setTextIsSelectable(true);
            }
            return true;
        }
        // Ids not handled above are left for other handlers.
        return false;
    }
}
