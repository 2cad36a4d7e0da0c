/*
 * Exercises one chat's gallery screen, where a long press on the grid starts a selection whose
 * action mode offers details, show in chat, share, select all, forward and delete. The first test
 * uses two configured accounts on the same server so that deleting for everyone can be checked on
 * the recipient's side. The other two follow a share through the system chooser into the share
 * screen and chat picker, and a forward of two messages into two chats. The server is stopped
 * after each test.
 */
package org.thoughtcrime.securesms;

import android.content.*;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.b44t.messenger.*;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import accounts.AccountHolder;
import app.ui.GalleryFragment;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.Ui.*;

/** Gallery selection and its message actions: details, show in chat, share (into a chat of this app, keeping the file's name), select all, delete for me and for everyone; the gallery reloads after a change. */
@RunWith(RobolectricTestRunner.class)
public class AllMediaActivityTest {
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  @org.junit.Before
  public void setUp() throws Exception {
    freshFileProvider();
  }

  @Test
  public void selectionActsOnMessages() throws Exception {
    DcContext dc = configured(dc(), "alice@mail.example");
    DcAccounts accounts = AccountHolder.getAccounts(RuntimeEnvironment.getApplication());
    // A second account is added for the recipient, then the first is selected again so the gallery
    // and the chat belong to the sender.
    DcContext bob = accounts.getAccount(accounts.addAccount());
    accounts.selectAccount(dc.getAccountId());
    configured(bob, "bob@mail.example");
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int first = MediaPreviewActivityTest.send(dc, chat, DcMsg.DC_MSG_IMAGE, "first.png");
    int second = MediaPreviewActivityTest.send(dc, chat, DcMsg.DC_MSG_IMAGE, "second.png");

    AllMediaActivity activity = Robolectric.buildActivity(AllMediaActivity.class, new Intent().putExtra("chat_id", chat)).setup().get();
    RecyclerView grid = MediaPreviewActivityTest.grid(activity);
    GalleryFragment gallery = (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.all_media_gallery);
    // The long press starts the selection with the first item, and a tap on the second adds it,
    // giving the title 2.
    assertTrue(at(grid, 0).performLongClick());
    at(grid, 1).performClick();
    assertEquals("2", gallery.actionMode.getTitle().toString());
    assertFalse("details need a single message", gallery.actionMode.getMenu().findItem(R.id.details).isVisible());
    // Tapping the second item again removes it, leaving only the first, so details apply to that
    // message.
    at(grid, 1).performClick();
    act(gallery.actionMode, R.id.details);
    // The details dialog shows the core's info text for the selected message.
    assertEquals(dc.getMsgInfo(first), ((TextView) dialog().findViewById(R.id.message_details_text)).getText().toString());
    assertNull("details close the selection", gallery.actionMode);

    at(grid, 1).performLongClick();
    act(gallery.actionMode, R.id.show_in_chat);
    assertEquals(chat, shadowOf(activity).getNextStartedActivity().getIntExtra("chat_id", 0));
    // Share starts a chooser, and the send intent itself is wrapped in its EXTRA_INTENT.
    act(gallery.actionMode, R.id.share);
    Intent share = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    act(gallery.actionMode, R.id.menu_select_all);
    assertEquals("2", gallery.actionMode.getTitle().toString());
    // Select all marks both items again; tapping the second deselects it, so the delete below acts
    // on the first message alone.
    at(grid, 1).performClick();

    act(gallery.actionMode, R.id.delete);
    // The neutral button cancels, so the first message still exists; getMsg of a deleted message
    // gives id 0.
    press(BUTTON_NEUTRAL);
    assertEquals("cancel deletes nothing", first, dc.getMsg(first).getId());
    at(grid, 0).performLongClick();
    act(gallery.actionMode, R.id.delete);
    assertEquals(activity.getString(R.string.delete_for_me), dialog().getButton(BUTTON_NEGATIVE).getText().toString());
    // Delete for me removes the message on this device only, and the grid reloads to one item.
    press(BUTTON_NEGATIVE);
    await(() -> grid.getAdapter().getItemCount() == 1);
    assertEquals(0, dc.getMsg(first).getId());
    assertEquals(second, dc.getMsg(second).getId());
    at(grid, 0).performLongClick();
    act(gallery.actionMode, R.id.delete);
    // The positive button deletes for everyone, which also removes the copy on the recipient's
    // account.
    press(BUTTON_POSITIVE);
    await(() -> grid.getAdapter().getItemCount() == 0);
    assertEquals(0, dc.getMsg(second).getId());
    int[] bobsCopies = bob.getChatMsgs(bob.getChatIdByContactId(bob.lookupContactIdByAddr("alice@mail.example")), 0, 0);
    assertEquals("deleted for everyone leaves Bob only the copy deleted for me", 1, bobsCopies.length);
    assertEquals("first.png", bob.getMsg(bobsCopies[0]).getFilename());
    // A new message in the chat reloads the emptied gallery.
    MediaPreviewActivityTest.send(dc, chat, DcMsg.DC_MSG_IMAGE, "third.png");
    await(() -> grid.getAdapter().getItemCount() == 1);
  }

  @Test
  public void sharedMessageGoesIntoThePickedChat() throws Exception {
    DcContext dc = ConversationListActivityTest.configuredAccount();
    int bob = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int carol = dc.createChatByContactId(dc.createContact("carol@mail.example", "Carol"));
    int photo = MediaPreviewActivityTest.send(dc, bob, DcMsg.DC_MSG_IMAGE, "photo.png");
    MediaPreviewActivityTest.send(dc, bob, DcMsg.DC_MSG_IMAGE, "other.png");
    AllMediaActivity activity = Robolectric.buildActivity(AllMediaActivity.class, new Intent().putExtra("chat_id", bob)).setup().get();
    RecyclerView grid = MediaPreviewActivityTest.grid(activity);
    GalleryFragment gallery = (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.all_media_gallery);
    at(grid, 0).performLongClick();
    at(grid, 1).performClick();
    // With two items selected share is hidden; deselecting one shows it again.
    assertFalse("one message is shared at a time", gallery.actionMode.getMenu().findItem(R.id.share).isVisible());
    at(grid, 1).performClick();
    act(gallery.actionMode, R.id.share);
    // The user picks this app in the system's chooser, then the chat.
    Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    // The chooser's inner send intent is redirected to this app's share screen, which then starts
    // the chat picker.
    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send.setClass(activity, ShareActivity.class)).setup().get();
    ConversationListRelayingActivity chats = Robolectric.buildActivity(ConversationListRelayingActivity.class,
        ConversationListActivityTest.next(share, ConversationListRelayingActivity.class)).setup().get();
    String[] names = ConversationListActivityTest.rows(chats).split(",");
    // The row's position is looked up from the listed chat names.
    ConversationListActivityTest.row(chats, java.util.Arrays.asList(names).indexOf("Carol")).performClick();
    await(() -> dc.getChatMsgs(carol, 0, 0).length == 1);
    DcMsg copy = dc.getMsg(dc.getChatMsgs(carol, 0, 0)[0]);
    assertEquals("photo.png", copy.getFilename());
    // The copy keeps the original's file name and bytes, and the source chat still holds its two
    // messages.
    assertArrayEquals(java.nio.file.Files.readAllBytes(dc.getMsg(photo).getFileAsFile().toPath()),
        java.nio.file.Files.readAllBytes(copy.getFileAsFile().toPath()));
    assertEquals(2, dc.getChatMsgs(bob, 0, 0).length);
  }

  @Test
  public void forwardedMessagesGoIntoSeveralChats() throws Exception {
    DcContext dc = ConversationListActivityTest.configuredAccount();
    int bob = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int carol = dc.createChatByContactId(dc.createContact("carol@mail.example", "Carol"));
    int dave = dc.createChatByContactId(dc.createContact("dave@mail.example", "Dave"));
    MediaPreviewActivityTest.send(dc, bob, DcMsg.DC_MSG_IMAGE, "first.png");
    MediaPreviewActivityTest.send(dc, bob, DcMsg.DC_MSG_IMAGE, "second.png");
    AllMediaActivity activity = Robolectric.buildActivity(AllMediaActivity.class, new Intent().putExtra("chat_id", bob)).setup().get();
    RecyclerView grid = MediaPreviewActivityTest.grid(activity);
    GalleryFragment gallery = (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.all_media_gallery);
    at(grid, 0).performLongClick();
    at(grid, 1).performClick();
    act(gallery.actionMode, R.id.forward);
    assertNull("forwarding closes the selection", gallery.actionMode);
    ConversationListRelayingActivity chats = Robolectric.buildActivity(ConversationListRelayingActivity.class,
        ConversationListActivityTest.next(activity, ConversationListRelayingActivity.class)).setup().get();
    java.util.List<String> names = java.util.Arrays.asList(ConversationListActivityTest.rows(chats).split(","));
    // A long press in the picker starts a selection of several chats, a tap adds a second one, and
    // the button sends to all selected.
    assertTrue(ConversationListActivityTest.row(chats, names.indexOf("Carol")).performLongClick());
    ConversationListActivityTest.row(chats, names.indexOf("Dave")).performClick();
    chats.findViewById(R.id.new_chat_button).performClick();
    // Each chosen chat receives both forwarded messages in their original order, and the picker
    // finishes.
    await(() -> dc.getChatMsgs(carol, 0, 0).length == 2 && dc.getChatMsgs(dave, 0, 0).length == 2);
    assertEquals("first.png", dc.getMsg(dc.getChatMsgs(dave, 0, 0)[0]).getFilename());
    assertTrue(chats.isFinishing());
  }
}
