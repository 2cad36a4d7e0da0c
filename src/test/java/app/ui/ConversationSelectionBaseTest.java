/*
 * Drives multi-select on the chat list with a configured account holding Bob's chat, which has a
 * fresh message, and Carol's chat. A long click starts a selection and plain clicks toggle rows.
 * The selection bar, its overflow popup and the dialogs then act on the chosen chats. Results are
 * read back from the core (fresh counts, visibility, mute state, chat ids) and from the list rows.
 * Each test calls open() first, and the server is stopped after each test.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.b44t.messenger.DcContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.ShareActivity;

import static com.b44t.messenger.DcChat.DC_CHAT_VISIBILITY_ARCHIVED;
import static com.b44t.messenger.DcChat.DC_CHAT_VISIBILITY_NORMAL;
import static com.b44t.messenger.DcChat.DC_CHAT_VISIBILITY_PINNED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.ConversationListActivityTest.configuredAccount;
import static org.thoughtcrime.securesms.ConversationListActivityTest.row;
import static org.thoughtcrime.securesms.ConversationListActivityTest.rows;
import static org.thoughtcrime.securesms.ConversationListActivityTest.waitFor;

/** Selecting chats on the list and acting on them. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSelectionBaseTest {
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  /**
   * Set by open() and used by every helper and test below.
   */
  private DcContext dc;
  private int bob;
  private int carol;
  private org.robolectric.android.controller.ActivityController<ConversationListActivity> screen;
  private ConversationListActivity activity;

  /** Bob's chat with a fresh message from Bob's account, then Carol's chat. */
  private void open() throws Exception {
    dc = configuredAccount("hello");
    carol = dc.createChatByContactId(dc.createContact("carol@mail.example", "Carol"));
    // Bob's chat already exists in the configured account, so its id is looked up by his address
    // instead of being created.
    bob = dc.getChatIdByContactId(dc.lookupContactIdByAddr("bob@mail.example"));
    screen = Robolectric.buildActivity(ConversationListActivity.class).setup();
    activity = screen.get();
    // Bob has no name in the core, so his row shows his address.
    assertEquals("bob@mail.example,Carol", rows(activity));
  }

  private void tap(int id) {
    activity.findViewById(id).performClick();
  }

  /** The selection bar's count and read button, "" when hidden. */
  private String bar() {
    // Returns "" when the bar is hidden, otherwise the count and the read button's label joined by
    // a space, for example "2 Read".
    return activity.findViewById(R.id.selection_bar).getVisibility() != View.VISIBLE ? ""
        : ((TextView) activity.findViewById(R.id.selection_count)).getText() + " " + ((TextView) activity.findViewById(R.id.selection_read)).getText();
  }

  /**
   * Opens the overflow popup anew on each call and searches the latest popup window, so the view
   * reflects the current selection.
   */
  private View more(int id) {
    tap(R.id.selection_more);
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
  }

  private AlertDialog dialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void selectsChatsThenMarksPinsMutesAndAddsAShortcut() throws Exception {
    open();
    row(activity, 0).performLongClick();
    // The only selected chat has a fresh message, so the button offers Read. Using it marks the
    // chat read and ends the selection.
    assertEquals("1 Read", bar());
    tap(R.id.selection_read);
    assertEquals("", bar());
    assertEquals(0, dc.getFreshMsgCount(bob));
    row(activity, 0).performLongClick();
    // Now that the chat is read the button offers Unread, and using it makes one message fresh
    // again.
    assertEquals("1 Unread", bar());
    tap(R.id.selection_read);
    assertEquals(1, dc.getFreshMsgCount(bob));

    row(activity, 0).performLongClick();
    row(activity, 1).performClick();
    assertEquals("2 Read", bar());
    row(activity, 1).performClick();
    row(activity, 0).performClick();
    // Two clicks deselect both chats, and an empty selection hides the bar.
    assertEquals("deselecting the last chat ends the selection", "", bar());

    row(activity, 1).performLongClick();
    tap(R.id.selection_all);
    assertEquals("2 Read", bar());
    tap(R.id.selection_pin);
    // The bitwise AND of both chats' visibilities must equal PINNED.
    assertEquals(DC_CHAT_VISIBILITY_PINNED, dc.getChat(bob).getVisibility() & dc.getChat(carol).getVisibility());
    row(activity, 0).performLongClick();
    tap(R.id.selection_all);
    // When every selected chat is already pinned, the pin button unpins them instead.
    tap(R.id.selection_pin);
    assertEquals("pinned chats are unpinned", DC_CHAT_VISIBILITY_NORMAL, dc.getChat(carol).getVisibility());

    row(activity, 0).performLongClick();
    tap(R.id.selection_all);
    // With two chats selected, the add-to-home-screen entry is hidden.
    assertEquals("home screen only for one chat", View.GONE, more(R.id.popup_add_to_home_screen).getVisibility());
    assertEquals("Mute", ((TextView) more(R.id.popup_mute_label)).getText().toString());
    androidx.appcompat.view.menu.MenuBuilder menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
    activity.getMenuInflater().inflate(R.menu.text_secure_normal__conversation_list_multi_select, menu);
    // The action mode's menu is inflated by hand and updated by the fragment, so its mute title
    // can be compared with the popup's label.
    activity.conversationListFragment.updateMenuItems(menu);
    assertEquals("the action mode's menu says the same", "Mute", menu.findItem(R.id.menu_mute).getTitle().toString());
    more(R.id.popup_mute_row).performClick();
    // Muting asks for a duration; the first entry of that dialog is taken.
    dialog().getListView().performItemClick(null, 0, 0);
    assertTrue(dc.getChat(bob).isMuted() && dc.getChat(carol).isMuted());
    row(activity, 0).performLongClick();
    tap(R.id.selection_all);
    assertEquals("Unmute", ((TextView) more(R.id.popup_mute_label)).getText().toString());
    // When both chats are muted the row offers Unmute, which applies directly without a dialog.
    more(R.id.popup_mute_row).performClick();
    assertFalse(dc.getChat(bob).isMuted() || dc.getChat(carol).isMuted());

    row(activity, 1).performLongClick();
    more(R.id.popup_add_to_home_screen).performClick();
    ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
    waitFor(() -> !shortcuts.getPinnedShortcuts().isEmpty());
    ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
    assertEquals("Carol", shortcut.getShortLabel().toString());
    // Adding the shortcut also ends the selection.
    assertEquals("", bar());
    // Tapped on the home screen, the shortcut opens its chat through the chat list.
    Activity share = Robolectric.buildActivity(ShareActivity.class, shortcut.getIntent()).setup().get();
    // ShareActivity forwards the shortcut's intent to the chat list, which then starts
    // ConversationActivity with the chat id.
    Activity home = Robolectric.buildActivity(ConversationListActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
    Intent chat = shadowOf(home).getNextStartedActivity();
    assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals(carol, chat.getIntExtra("chat_id", 0));
  }

  @Test
  public void archivesWithUndoAndDeletesAfterConfirm() throws Exception {
    open();
    row(activity, 0).performLongClick();
    tap(R.id.selection_all);
    tap(R.id.selection_archive);
    // Once both chats are archived, the only row left is the archived-chats entry and the
    // selection has ended.
    waitFor(() -> "Archived chats".equals(rows(activity)) && "".equals(bar()));
    assertEquals(DC_CHAT_VISIBILITY_ARCHIVED, dc.getChat(bob).getVisibility() | dc.getChat(carol).getVisibility());
    View snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
    assertEquals("2 chats archived", ((TextView) snackbar).getText().toString());
    // The snackbar's undo action brings both chats back into the list.
    activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
    waitFor(() -> "bob@mail.example,Carol".equals(rows(activity)));

    row(activity, 1).performLongClick();
    tap(R.id.selection_delete);
    assertEquals("Delete chat \"Carol\"?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    // Cancelling the dialog keeps the selection instead of ending it.
    assertEquals("1 Unread", bar());
    tap(R.id.selection_all);
    tap(R.id.selection_delete);
    assertEquals("Delete 2 chats?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // A deleted chat is looked up with id 0, and the list ends up with no rows.
    waitFor(() -> dc.getChat(bob).getId() == 0 && dc.getChat(carol).getId() == 0 && "".equals(rows(activity)));
    assertEquals("", bar());
  }

  @Test
  public void deletingGoesOnWhenTheListIsLeft() throws Exception {
    open();
    row(activity, 0).performLongClick();
    tap(R.id.selection_all);
    tap(R.id.selection_delete);
    synchronized (dc) { // the deleting thread waits for the core until the list is gone
      dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      // Idling runs the main-looper work the confirm posted before the screen is destroyed.
      org.robolectric.shadows.ShadowLooper.idleMainLooper();
      screen.pause().stop().destroy();
    }
    // Deletion still completes after the list is gone, once the monitor on dc is released.
    waitFor(() -> dc.getChat(bob).getId() == 0 && dc.getChat(carol).getId() == 0);
  }
}
