package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.*;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import com.b44t.messenger.DcContext;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPopupMenu;
import app.ui.MemberListFragment;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.Ui.*;

/** The profile menu of a contact chat and of a group; removing group members. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  private static PopupMenu menu(ProfileActivity activity) {
    activity.findViewById(R.id.profile_menu).performClick();
    return ShadowPopupMenu.getLatestPopupMenu();
  }

  private static void pick(ProfileActivity activity, int itemId) {
    PopupMenu popup = menu(activity);
    assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId)));
  }

  private static ProfileActivity open(int chatId) {
    return Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("chat_id", chatId)).setup().get();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void menuActsOnContactAndGroup() {
    DcContext dc = dc();
    int bob = dc.createContact("bob@mail.example", "Bob");
    int bobChat = dc.createChatByContactId(bob);
    int group = dc.createGroupChat("Team");
    dc.addContactToChat(group, bob);
    ProfileActivity profile = open(bobChat);
    assertEquals("Bob", text(profile, R.id.profile_name));

    pick(profile, R.id.edit_profile);
    edit(dialog()).setText("Bobby");
    press(BUTTON_POSITIVE);
    assertEquals("Bobby", text(profile, R.id.profile_name));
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
    Uri tone = Uri.parse("content://media/internal/audio/media/7");
    shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("android.intent.extra.ringtone.PICKED_URI", tone));
    String key = dc.getAccountId() + "." + bobChat;
    assertEquals(tone.toString(), PreferenceManager.getDefaultSharedPreferences(profile).getString("pref_chat_ringtone_" + key, null));

    for (int button : new int[] {BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
      pick(profile, R.id.menu_vibrate);
      shadowOf(dialog().getListView()).performItemClick(2);
      press(button);
    }
    assertEquals("only OK stores the choice", 2, PreferenceManager.getDefaultSharedPreferences(profile).getInt("pref_chat_vibrate_" + key, -1));

    pick(profile, R.id.block_contact);
    press(BUTTON_POSITIVE);
    assertTrue(dc.getContact(bob).isBlocked());
    pick(profile, R.id.block_contact);
    press(BUTTON_POSITIVE);
    assertFalse(dc.getContact(bob).isBlocked());
    pick(profile, R.id.show_encr_info);
    assertEquals(dc.getContactEncrInfo(bob), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

    ProfileActivity groupProfile = open(group);
    pick(groupProfile, R.id.menu_clone);
    assertEquals(group, shadowOf(groupProfile).getNextStartedActivity().getIntExtra("clone_chat", 0));
    pick(groupProfile, R.id.show_encr_info);
    assertEquals(dc.getChatEncrInfo(group), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
  }

  /** A group's Edit opens the editor filled from that group; saving renames it and changes its members. */
  @Test
  public void editGroupRenamesItAndChangesMembers() {
    DcContext dc = dc();
    int bob = dc.createContact("bob@mail.example", "Bob");
    int carol = dc.createContact("carol@mail.example", "Carol");
    int team = dc.createGroupChat("Team");
    dc.addContactToChat(team, bob);
    int other = dc.createGroupChat("Other");
    int chats = dc.getChatlist(0, null, 0).getCnt();
    ProfileActivity profile = open(team);
    pick(profile, R.id.edit_profile);
    GroupCreateActivity editor = Robolectric.buildActivity(GroupCreateActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    EditText name = editor.findViewById(R.id.group_name);
    assertEquals("Team", name.getText().toString());
    ContactSelectionListFragment members = (ContactSelectionListFragment) editor.getSupportFragmentManager().findFragmentById(R.id.group_members);
    RecyclerView list = members.getView().findViewById(R.id.contact_list);
    ContactSelectionListFragmentTest.row(list, members.getContactAdapter(), bob).performClick();
    ContactSelectionListFragmentTest.row(list, members.getContactAdapter(), carol).performClick();
    name.setText("Core team");
    click(editor.findViewById(R.id.group_create));
    assertTrue(editor.isFinishing());
    assertNull("no chat opens", shadowOf(editor).getNextStartedActivity());
    assertEquals("Core team", dc.getChat(team).getName());
    assertArrayEquals(new int[] {1, carol}, dc.getChatContacts(team));
    assertEquals("no second group", chats, dc.getChatlist(0, null, 0).getCnt());
    assertEquals("Other", dc.getChat(other).getName());
    assertEquals("Core team", text(profile, R.id.profile_name));
  }

  /** A contact whose address belongs to another account here, so it has a key. */
  private static int keyContact(DcContext dc, String addr, String name) {
    com.b44t.messenger.DcAccounts all = accounts.AccountHolder.getAccounts(RuntimeEnvironment.getApplication());
    configured(all.getAccount(all.addAccount()), addr);
    all.selectAccount(dc.getAccountId());
    return dc.createContact(addr, name);
  }

  @Test
  public void selectedMembersAreRemoved() {
    DcContext dc = dc();
    int bob = keyContact(dc, "bob@mail.example", "Bob");
    int group = dc.createGroupChat("Team");
    dc.addContactToChat(group, bob);
    dc.addContactToChat(group, keyContact(dc, "carol@mail.example", "Carol"));
    ProfileActivity profile = open(group);
    MemberListFragment members = (MemberListFragment) profile.getSupportFragmentManager().findFragmentById(R.id.profile_members);
    RecyclerView list = (RecyclerView) members.getView();
    assertTrue(find(laidOut(list, 1600), TextView.class, "Bob").performLongClick());
    find(laidOut(list, 1600), TextView.class, "Carol").performClick();
    assertEquals("2", members.actionMode.getTitle().toString());
    find(laidOut(list, 1600), TextView.class, "Carol").performClick();

    act(members.actionMode, R.id.delete);
    assertEquals(profile.getString(R.string.ask_remove_members, "Bob"), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    press(BUTTON_NEGATIVE);
    assertEquals("cancel keeps the members", 3, dc.getChatContacts(group).length);
    assertEquals(profile.getResources().getQuantityString(R.plurals.profile_members, 3, 3), text(profile, R.id.profile_detail));
    act(members.actionMode, R.id.delete);
    press(BUTTON_POSITIVE);
    assertEquals(2, dc.getChatContacts(group).length);
    assertEquals("the header counts the members left", profile.getResources().getQuantityString(R.plurals.profile_members, 2, 2), text(profile, R.id.profile_detail));
    assertNull(find(laidOut(list, 1600), TextView.class, "Bob"));
    assertNull("removal ends the selection", members.actionMode);

    int plain = dc.createGroupChat("Plain");
    dc.addContactToChat(plain, dc.createContact("dave@mail.example", "Dave"));
    MemberListFragment plainMembers = (MemberListFragment) open(plain).getSupportFragmentManager().findFragmentById(R.id.profile_members);
    find(laidOut((RecyclerView) plainMembers.getView(), 1600), TextView.class, "Dave").performLongClick();
    assertNull("an unencrypted group's members can't be selected", plainMembers.actionMode);
  }

  /** A contact's profile lists the other chats shared with it; a tap opens one and closes the profile. */
  @Test
  public void sharedChatOpensAndClosesProfile() {
    DcContext dc = dc();
    int bob = dc.createContact("bob@mail.example", "Bob");
    int bobChat = dc.createChatByContactId(bob);
    int team = dc.createGroupChat("Team");
    dc.addContactToChat(team, bob);
    dc.createGroupChat("Others");
    ProfileActivity profile = open(bobChat);
    RecyclerView list = (RecyclerView) profile.getSupportFragmentManager().findFragmentById(R.id.profile_members).getView();
    assertNull(find(laidOut(list, 1600), TextView.class, "Others"));
    find(laidOut(list, 1600), TextView.class, "Team").performClick();
    Intent opened = shadowOf(profile).getNextStartedActivity();
    assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals(team, opened.getIntExtra("chat_id", 0));
    assertTrue(profile.isFinishing());
  }

  /** ClickDispatcher.kt kind 11: a contact profile's rows open its media, and open its chat, closing the profile. */
  @Test
  public void profileRowsOpenMediaAndTheChat() {
    DcContext dc = dc();
    int carol = dc.createContact("carol@mail.example", "Carol");
    ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("contact_id", carol)).setup().get();
    assertEquals("no chat yet, so no media", android.view.View.GONE, profile.findViewById(R.id.profile_all_media).getVisibility());
    profile.findViewById(R.id.profile_send_message).performClick();
    int chat = dc.getChatIdByContactId(carol);
    assertEquals(chat, shadowOf(profile).getNextStartedActivity().getIntExtra("chat_id", 0));
    assertTrue(profile.isFinishing());
    ProfileActivity again = open(chat);
    again.findViewById(R.id.profile_all_media).performClick();
    Intent media = shadowOf(again).getNextStartedActivity();
    assertEquals(AllMediaActivity.class.getName(), media.getComponent().getClassName());
    assertEquals(chat, media.getIntExtra("chat_id", 0));
  }

  /** ClickDispatcher.kt kind 6: the profile's media strip shows the chat's newest media first; a tap previews one. */
  @Test
  @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
  public void mediaStripPreviewsTheTappedItem() throws Exception {
    Ui.freshFileProvider();
    DcContext dc = dc();
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    MediaPreviewActivityTest.send(dc, chat, com.b44t.messenger.DcMsg.DC_MSG_IMAGE, "first.png");
    int newest = MediaPreviewActivityTest.send(dc, chat, com.b44t.messenger.DcMsg.DC_MSG_IMAGE, "second.png");
    ProfileActivity profile = open(chat);
    RecyclerView strip = laidOut((RecyclerView) profile.findViewById(R.id.profile_media), 200);
    assertEquals(2, strip.getChildCount());
    strip.getChildAt(0).performClick();
    Intent preview = shadowOf(profile).getNextStartedActivity();
    assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
    assertEquals(newest, preview.getIntExtra("dc_msg_id", 0));
    assertTrue(preview.getBooleanExtra("opened_from_profile", false));
  }
}
