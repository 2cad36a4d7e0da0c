package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat list, its menus, tabs and scanned codes, and its rows. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListActivityTest {
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  /** Alice's configured account; with Bob's account sending her the texts when given. */
  public static DcContext configuredAccount(String... fromBob) throws InterruptedException {
    DcAccounts accounts = AccountHolder.getAccounts(RuntimeEnvironment.getApplication());
    DcContext alice = AccountHolder.getContext(RuntimeEnvironment.getApplication());
    DcContext bob = fromBob.length == 0 ? alice : accounts.getAccount(accounts.addAccount());
    for (DcContext account : bob == alice ? new DcContext[] {alice} : new DcContext[] {alice, bob}) {
      app.ui.TestAccounts.register((account == alice ? "alice" : "bob") + "@mail.example", "secret-pass");
      account.setConfig("addr", (account == alice ? "alice" : "bob") + "@mail.example");
      account.setConfig("mail_pw", "secret-pass");
      account.configure();
      waitFor(() -> account.isConfigured() == 1);
    }
    accounts.selectAccount(alice.getAccountId());
    // As if the one-time statistics question had been asked, so no device chat joins the list.
    androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_stats_device_msg_id", -1).apply();
    for (String text : fromBob) {
      DcMsg msg = new DcMsg(bob, DcMsg.DC_MSG_TEXT);
      msg.setText(text);
      bob.sendMsg(bob.createChatByContactId(bob.createContact("alice@mail.example", null)), msg);
    }
    return alice;
  }

  public static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    ShadowLooper.idleMainLooper();
    assertTrue(done.getAsBoolean());
  }

  /** The names the list shows, top to bottom. */
  public static String rows(ConversationListActivity activity) {
    ShadowLooper.idleMainLooper();
    RecyclerView list = activity.findViewById(R.id.chat_list);
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 1600);
    StringBuilder names = new StringBuilder();
    for (int i = 0; i < list.getChildCount(); i++) {
      names.append(i > 0 ? "," : "").append(text(list.getChildAt(i), R.id.chat_item_name));
    }
    return names.toString();
  }

  public static View row(ConversationListActivity activity, int position) {
    rows(activity);
    return ((RecyclerView) activity.findViewById(R.id.chat_list)).getChildAt(position);
  }

  static String text(View parent, int id) {
    TextView view = parent.findViewById(id);
    return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
  }

  static Intent next(Activity activity, Class<?> screen) {
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(screen.getName(), next.getComponent().getClassName());
    return next;
  }

  @Test
  public void showsChatsAndOpensAddMenuSettingsTabsAndScannedAddresses() throws Exception {
    DcContext dcContext = configuredAccount();
    int bob = dcContext.createChatByContactId(dcContext.createContact("bob@mail.example", "Bob"));
    int carol = dcContext.createChatByContactId(dcContext.createContact("carol@mail.example", "Carol"));
    dcContext.setChatVisibility(carol, DcChat.DC_CHAT_VISIBILITY_ARCHIVED);
    ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    assertEquals("alice@mail.example", text(activity.getWindow().getDecorView(), R.id.conversation_list_account));
    assertEquals("Bob,Archived chats", rows(activity));
    row(activity, 0).performClick();
    assertEquals(bob, next(activity, ConversationActivity.class).getIntExtra("chat_id", 0));

    activity.findViewById(R.id.conversation_list_add).performClick();
    activity.addMenuPopup.getContentView().findViewById(R.id.add_new_contact).performClick();
    assertNull("the menu closes", activity.addMenuPopup);
    next(activity, org.thoughtcrime.securesms.contacts.NewContactActivity.class);
    activity.findViewById(R.id.conversation_list_add).performClick();
    activity.addMenuPopup.getContentView().findViewById(R.id.add_new_group).performClick();
    next(activity, GroupCreateActivity.class);
    activity.findViewById(R.id.new_chat_button).performClick();
    next(activity, NewConversationActivity.class);
    activity.findViewById(R.id.conversation_list_settings).performClick();
    next(activity, ApplicationPreferencesActivity.class);

    activity.findViewById(R.id.tab_archive).performClick();
    assertEquals("Carol", rows(activity));
    activity.findViewById(R.id.tab_chats).performClick();
    row(activity, 1).performClick();
    assertTrue("the archive link opens the archive tab", activity.findViewById(R.id.tab_archive).isSelected());

    activity.onActivityResult(7003, Activity.RESULT_CANCELED, null);
    assertNull(ShadowDialog.getLatestDialog());
    activity.onActivityResult(7003, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "dave@mail.example"));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    int dave = next(activity, ConversationActivity.class).getIntExtra("chat_id", 0);
    assertEquals("dave@mail.example", dcContext.getChat(dave).getName());
  }

  @Test
  public void scannedCodesAreActedOnByKind() throws Exception {
    DcContext dcContext = configuredAccount();
    ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    activity.onActivityResult(7003, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "socks5://proxy.example:1080"));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("socks5://proxy.example:1080", dcContext.getConfig("proxy_url"));
    assertEquals("1", dcContext.getConfig("proxy_enabled"));
    activity.onActivityResult(7003, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "just some words"));
    assertEquals("just some words", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    activity.onActivityResult(7004, Activity.RESULT_CANCELED, null);
    assertEquals("a cancelled confirmation keeps the code", "just some words", activity.pendingQrData);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void rowsShowStateAndOnlyChatsAreSelectable() throws Exception {
    DcContext dcContext = configuredAccount("hello", "are you there?");
    int carol = dcContext.createChatByContactId(dcContext.createContact("carol@mail.example", "Carol"));
    dcContext.setChatVisibility(carol, DcChat.DC_CHAT_VISIBILITY_PINNED);
    dcContext.setChatMuteDuration(carol, -1);
    int dan = dcContext.createChatByContactId(dcContext.createContact("dan@mail.example", "Dan"));
    dcContext.setChatVisibility(dan, DcChat.DC_CHAT_VISIBILITY_ARCHIVED);
    ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    assertEquals("Carol,bob@mail.example,Archived chats", rows(activity));
    assertEquals("Pinned · Muted", text(row(activity, 0), R.id.chat_item_status) + text(row(activity, 0), R.id.chat_item_unread));
    assertEquals("2", text(row(activity, 1), R.id.chat_item_status) + text(row(activity, 1), R.id.chat_item_unread));
    assertFalse("the archive link is no chat to select", row(activity, 2).performLongClick());
    assertTrue(row(activity, 1).performLongClick());
    assertTrue(row(activity, 1).isActivated());
    assertEquals("a selected chat shows its highlight", 0xFF90CAF9, Ui.shownColour(row(activity, 1)));
    row(activity, 0).performClick();
    assertTrue(row(activity, 0).isActivated());
    assertNull("a tap while selecting opens nothing", shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void sharingSendsTheDraftToTheTappedChatOrANewOne() throws Exception {
    DcContext dcContext = configuredAccount();
    int bob = dcContext.createChatByContactId(dcContext.createContact("bob@mail.example", "Bob"));
    int carol = dcContext.createChatByContactId(dcContext.createContact("carol@mail.example", "Carol"));
    Intent share = new Intent().putExtra("is_sharing", true).putExtra("draft_text", "shared note");
    ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class, share).setup().get();
    activity.findViewById(R.id.new_chat_button).performClick();
    assertEquals("shared note", next(activity, NewConversationActivity.class).getStringExtra("draft_text"));
    row(activity, 0).performClick();
    waitFor(() -> dcContext.getChatMsgs(bob, 0, 0).length == 1);
    assertEquals("shared note", dcContext.getMsg(dcContext.getChatMsgs(bob, 0, 0)[0]).getText());
    row(activity, 1).performClick();
    assertEquals("once shared, a tap opens the chat", carol, next(activity, ConversationActivity.class).getIntExtra("chat_id", 0));
  }

  private static void pickAccount(ConversationListActivity activity, String label) {
    activity.findViewById(R.id.conversation_list_account).performClick();
    ShadowLooper.idleMainLooper();
    View rowView = Ui.find(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), TextView.class, label);
    rowView.performClick();
    ShadowLooper.idleMainLooper();
  }

  /** ClickDispatcher.kt kind 12: the account row lists the accounts; picking another shows its chats, "+" adds one. */
  @Test
  public void accountDialogSwitchesAndAddsAccounts() throws Exception {
    DcContext alice = configuredAccount("hello");
    DcAccounts accounts = AccountHolder.getAccounts(RuntimeEnvironment.getApplication());
    int bob = java.util.Arrays.stream(accounts.getAll()).filter(id -> id != alice.getAccountId()).findFirst().getAsInt();
    ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    pickAccount(activity, "✓ alice@mail.example");
    assertEquals("the selected account stays", alice.getAccountId(), accounts.getSelectedAccount().getAccountId());
    pickAccount(activity, "bob@mail.example");
    assertEquals(bob, accounts.getSelectedAccount().getAccountId());
    assertEquals("bob@mail.example", text(activity.getWindow().getDecorView(), R.id.conversation_list_account));
    assertEquals("alice@mail.example", rows(activity));
    pickAccount(activity, "+");
    assertEquals(3, accounts.getAll().length);
    assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  /** Removing the selected account switches to the next one that is not signed out. */
  @Test
  public void removingTheAccountSwitchesToOneNotSignedOut() throws Exception {
    DcContext alice = configuredAccount("hello");
    DcAccounts accounts = AccountHolder.getAccounts(RuntimeEnvironment.getApplication());
    int bob = accounts.getAll()[1];
    DcContext carol = Ui.configured(accounts.getAccount(accounts.addAccount()), "carol@mail.example");
    accounts.selectAccount(alice.getAccountId());
    DcAccounts.setSignedOut(java.util.Collections.singleton(bob));
    ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    activity.findViewById(R.id.conversation_list_add).performClick();
    activity.addMenuPopup.getContentView().findViewById(R.id.add_menu_other).performClick();
    shadowOf(Ui.dialog().getListView()).performItemClick(4);
    Ui.press(AlertDialog.BUTTON_POSITIVE);
    waitFor(() -> "carol@mail.example".equals(text(activity.getWindow().getDecorView(), R.id.conversation_list_account)));
    assertEquals(carol.getAccountId(), accounts.getSelectedAccount().getAccountId());
    assertEquals(2, accounts.getAll().length);
    assertNull("no welcome screen", shadowOf(activity).getNextStartedActivity());
  }

  private static void searchAndTap(ConversationListActivity activity, String query, String row) {
    activity.findViewById(R.id.conversation_list_search).performClick();
    ((TextView) activity.findViewById(R.id.search_text)).setText(query);
    ShadowLooper.idleMainLooper();
    Ui.find(activity.findViewById(R.id.conversation_list_container), TextView.class, row).performClick();
  }

  /** ClickDispatcher.kt kinds 0-2: search shows matching chats, contacts without a chat and messages; a tap opens each. */
  @Test
  public void searchResultsOpenTheirChatMessageOrContact() throws Exception {
    DcContext alice = configuredAccount("see you at noon");
    alice.createContact("carol@mail.example", "Carol");
    ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    int bobChat = alice.getChatlist(0, null, 0).getChat(0).getId();
    searchAndTap(activity, "noon", "see you at noon");
    Intent atMessage = next(activity, ConversationActivity.class);
    assertEquals(bobChat, atMessage.getIntExtra("chat_id", 0));
    assertEquals(0, atMessage.getIntExtra("starting_position", -1));
    searchAndTap(activity, "bob", "bob@mail.example");
    assertEquals(bobChat, next(activity, ConversationActivity.class).getIntExtra("chat_id", 0));
    searchAndTap(activity, "car", "Carol");
    assertEquals("a contact without key and chat gets a mail", "mailto:carol%40mail.example", shadowOf(activity).getNextStartedActivity().getDataString());
    ((TextView) activity.findViewById(R.id.search_text)).setText("");
    assertEquals("bob@mail.example", rows(activity));
  }

  /** Once, the device chat asks about usage statistics; tapping it turns sending on, then offers to turn it off. */
  @Test
  public void statisticsQuestionTurnsSendingOnAndOff() throws Exception {
    DcContext alice = configuredAccount();
    androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("pref_stats_device_msg_id").apply();
    Robolectric.buildActivity(ConversationListActivity.class).setup();
    Robolectric.buildActivity(ConversationListActivity.class).setup();
    int deviceChat = alice.getChatIdByContactId(com.b44t.messenger.DcContact.DC_CONTACT_ID_DEVICE);
    assertEquals("asked once", 1, alice.getChatMsgs(deviceChat, 0, 0).length);
    ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("chat_id", deviceChat)).setup().get();
    View question = Ui.laidOut((RecyclerView) chat.findViewById(R.id.conversation_list), 1600).getChildAt(0);
    question.performClick();
    assertEquals(1, alice.getConfigInt("stats_sending"));
    question.performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(chat.getString(R.string.stats_send_question), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(0, alice.getConfigInt("stats_sending"));
  }

  /** With the app's notifications turned off, each start of the list leaves the notice in the device chat, once. */
  @Test
  public void turnedOffNotificationsAreNoticedOnceInTheDeviceChat() throws Exception {
    DcContext alice = configuredAccount();
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
    Robolectric.buildActivity(ConversationListActivity.class).setup();
    ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    assertEquals("Device Messages", rows(activity));
    int[] notices = alice.getChatMsgs(alice.getChatIdByContactId(com.b44t.messenger.DcContact.DC_CONTACT_ID_DEVICE), 0, 0);
    assertEquals(1, notices.length);
    assertEquals("👉 Notifications are turned off 👈\n\nTurn notifications on in the system settings to see new messages.", alice.getMsg(notices[0]).getText());
  }

  /** A one-to-one chat's avatar opens the contact's profile; a group's avatar leaves the tap to its row. */
  @Test
  public void avatarOpensTheContactsProfile() throws Exception {
    DcContext dc = configuredAccount();
    int bob = dc.createContact("bob@mail.example", "Bob");
    dc.createChatByContactId(bob);
    int team = dc.createGroupChat("Team");
    ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    java.util.List<String> names = java.util.Arrays.asList(rows(activity).split(","));
    row(activity, names.indexOf("Bob")).findViewById(R.id.chat_item_avatar).performClick();
    Intent profile = next(activity, ProfileActivity.class);
    assertEquals(bob, profile.getIntExtra("contact_id", 0));
    assertFalse(row(activity, names.indexOf("Team")).findViewById(R.id.chat_item_avatar).hasOnClickListeners());
    row(activity, names.indexOf("Team")).performClick();
    assertEquals(team, next(activity, ConversationActivity.class).getIntExtra("chat_id", 0));
  }
}
