package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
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
import app.ui.MemberListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

  private static android.view.View member(RecyclerView list, String name) {
    list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 1600);
    for (int i = 0; i < list.getChildCount(); i++) {
      if (name.contentEquals(((TextView) list.getChildAt(i)).getText())) return list.getChildAt(i);
    }
    return null;
  }

  /** F3: members of a group are selected by long press and taps, then removed after confirming. */
  @Test
  public void selectedMembersAreRemoved() {
    DcContext dc = AccountHolder.getContext(RuntimeEnvironment.getApplication());
    int bob = dc.createContact("bob@mail.example", "Bob");
    int carol = dc.createContact("carol@mail.example", "Carol");
    int group = dc.createGroupChat("Team");
    dc.addContactToChat(group, bob);
    dc.addContactToChat(group, carol);

    ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
        new Intent().putExtra("chat_id", group)).setup().get();
    MemberListFragment fragment = (MemberListFragment) profile.getSupportFragmentManager().findFragmentById(R.id.profile_members);
    RecyclerView list = (RecyclerView) fragment.getView();
    assertTrue(member(list, "Bob").performLongClick());
    assertEquals("1", fragment.actionMode.getTitle().toString());
    member(list, "Carol").performClick();
    assertEquals("2", fragment.actionMode.getTitle().toString());
    member(list, "Carol").performClick();
    assertEquals("1", fragment.actionMode.getTitle().toString());

    Menu menu = fragment.actionMode.getMenu();
    assertFalse(menu.findItem(R.id.details).isVisible());
    ((MenuBuilder) menu).performItemAction(menu.findItem(R.id.delete), 0);
    ShadowLooper.idleMainLooper();
    androidx.appcompat.app.AlertDialog confirm = dialog();
    assertEquals(profile.getString(R.string.ask_remove_members, "Bob"), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
    confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    assertEquals("cancel keeps the members", 3, dc.getChatContacts(group).length);
    ((MenuBuilder) menu).performItemAction(menu.findItem(R.id.delete), 0);
    ShadowLooper.idleMainLooper();
    press(DialogInterface.BUTTON_POSITIVE);
    assertFalse(java.util.Arrays.stream(dc.getChatContacts(group)).anyMatch(id -> id == bob));
    assertEquals(2, dc.getChatContacts(group).length);
    assertNull(member(list, "Bob"));
    assertNull("removal ends the selection", fragment.actionMode);
  }
}
