package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.b44t.messenger.DcContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F2: the profile menu of a contact chat and of a group. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
  private static PopupMenu menu(ProfileActivity activity) {
    activity.findViewById(R.id.profile_menu).performClick();
    return ShadowPopupMenu.getLatestPopupMenu();
  }

  private static void pick(ProfileActivity activity, int itemId) {
    PopupMenu popup = menu(activity);
    assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId)));
    ShadowLooper.idleMainLooper();
  }

  static EditText findEdit(android.view.View view) {
    if (view instanceof EditText) return (EditText) view;
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        EditText found = findEdit(group.getChildAt(i));
        if (found != null) return found;
      }
    }
    return null;
  }

  private static AlertDialog dialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static void press(int button) {
    dialog().getButton(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void menuActsOnContactAndGroup() {
    DcContext dc = AccountHolder.getContext(RuntimeEnvironment.getApplication());
    int bob = dc.createContact("bob@mail.example", "Bob");
    int carol = dc.createContact("carol@mail.example", "Carol");
    int bobChat = dc.createChatByContactId(bob);
    int group = dc.createGroupChat("Team");
    dc.addContactToChat(group, bob);
    dc.addContactToChat(group, carol);

    ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
        new Intent().putExtra("chat_id", bobChat)).setup().get();
    assertEquals("Bob", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());

    pick(profile, R.id.edit_profile);
    findEdit(dialog().getWindow().getDecorView()).setText("Bobby");
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals("Bobby", dc.getContact(bob).getDisplayName());
    assertEquals("Bobby", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());

    pick(profile, R.id.share);
    Intent share = shadowOf(profile).getNextStartedActivity();
    assertEquals(ConversationListRelayingActivity.class.getName(), share.getComponent().getClassName());
    assertEquals("bob@mail.example", share.getStringExtra("draft_text"));

    pick(profile, R.id.menu_status);
    shadowOf(dialog().getListView()).performItemClick(0);
    assertTrue(dc.getChat(bobChat).isMuted());
    assertEquals(profile.getString(R.string.menu_unmute), menu(profile).getMenu().findItem(R.id.menu_status).getTitle().toString());
    pick(profile, R.id.menu_status);
    assertFalse(dc.getChat(bobChat).isMuted());

    pick(profile, R.id.menu_sound);
    Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
    assertEquals("android.intent.action.RINGTONE_PICKER", picker.getAction());
    shadowOf(profile).receiveResult(picker, Activity.RESULT_OK,
        new Intent().putExtra("android.intent.extra.ringtone.PICKED_URI", Uri.parse("content://media/internal/audio/media/7")));
    String toneKey = "pref_chat_ringtone_" + dc.getAccountId() + "." + bobChat;
    assertEquals("content://media/internal/audio/media/7",
        PreferenceManager.getDefaultSharedPreferences(profile).getString(toneKey, null));

    String vibrateKey = "pref_chat_vibrate_" + dc.getAccountId() + "." + bobChat;
    pick(profile, R.id.menu_vibrate);
    shadowOf(dialog().getListView()).performItemClick(2);
    press(DialogInterface.BUTTON_NEGATIVE);
    assertFalse("cancel discards the choice", PreferenceManager.getDefaultSharedPreferences(profile).contains(vibrateKey));
    pick(profile, R.id.menu_vibrate);
    shadowOf(dialog().getListView()).performItemClick(2);
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(2, PreferenceManager.getDefaultSharedPreferences(profile).getInt(vibrateKey, -1));

    pick(profile, R.id.block_contact);
    press(DialogInterface.BUTTON_POSITIVE);
    assertTrue(dc.getContact(bob).isBlocked());
    pick(profile, R.id.block_contact);
    press(DialogInterface.BUTTON_POSITIVE);
    assertFalse(dc.getContact(bob).isBlocked());

    pick(profile, R.id.show_encr_info);
    assertEquals(dc.getContactEncrInfo(bob), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

    ProfileActivity groupProfile = Robolectric.buildActivity(ProfileActivity.class,
        new Intent().putExtra("chat_id", group)).setup().get();
    assertEquals("Team", ((TextView) groupProfile.findViewById(R.id.profile_name)).getText().toString());
    pick(groupProfile, R.id.menu_clone);
    Intent clone = shadowOf(groupProfile).getNextStartedActivity();
    assertEquals(GroupCreateActivity.class.getName(), clone.getComponent().getClassName());
    assertEquals(group, clone.getIntExtra("clone_chat", 0));
    pick(groupProfile, R.id.edit_profile);
    assertEquals(group, shadowOf(groupProfile).getNextStartedActivity().getIntExtra("edit_group_chat_id", 0));
    pick(groupProfile, R.id.show_encr_info);
    assertEquals(dc.getChatEncrInfo(group), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
  }
}
