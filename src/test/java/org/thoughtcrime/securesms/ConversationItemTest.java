/*
 * Exercises the message rows of the chat screen under Robolectric; each test builds chats through
 * the DcContext API, opens ConversationActivity on a chat id and acts on the rows of its
 * RecyclerView. The helpers link the steps: open starts the activity, while row and tap find the
 * ConversationItem whose message record has a given id among the laid-out children. swipe feeds a
 * drag as raw touch events, and sendApp, sendVcard and text put messages into a chat beforehand.
 * setUp runs before each test and stopServer after it, so each test starts from the same file
 * provider and server state.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.graphics.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.b44t.messenger.*;
import java.io.*;
import java.util.zip.*;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import accounts.AccountHolder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.Ui.*;

/** Attachment, quote and failed-message taps, swipe to reply, the reaction row and scroll button; sending reloads and scrolls. */
@RunWith(RobolectricTestRunner.class)
public class ConversationItemTest {
  /**
   * Runs after each test, failing ones included, so server state does not leak between tests.
   */
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  private static ConversationActivity open(int chatId) {
    return Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("chat_id", chatId)).setup().get();
  }

  /**
   * Only rows that fit into the 4000-pixel layout are children, so a message outside it is not
   * tapped; every child with a matching id is clicked.
   */
  private static void tap(ConversationActivity activity, int msgId, int viewId) {
    RecyclerView list = laidOut(activity.findViewById(R.id.conversation_list), 4000);
    for (int i = 0; i < list.getChildCount(); i++) {
      ConversationItem item = (ConversationItem) list.getChildAt(i);
      if (item.getMessageRecord().getId() == msgId) item.findViewById(viewId).performClick();
    }
  }

  /**
   * Runs before each test, ahead of any attachment being sent or shared.
   */
  @org.junit.Before
  public void setUp() throws Exception {
    freshFileProvider();
  }

  /** Sends a minimal webxdc app (poll.xdc) into the chat. */
  private static int sendApp(DcContext dc, int chat) throws IOException {
    File xdc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poll.xdc");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xdc))) {
      // The archive holds a single empty index.html entry; try-with-resources closes the stream
      // and so finishes the zip before it is attached.
      zip.putNextEntry(new ZipEntry("index.html"));
    }
    DcMsg app = new DcMsg(dc, DcMsg.DC_MSG_WEBXDC);
    app.setFileAndDeduplicate(xdc.getPath(), "poll.xdc", "application/webxdc+zip");
    return dc.sendMsg(chat, app);
  }

  @Test
  public void attachmentTapsOpenTheirViewers() throws Exception {
    DcContext dc = configured(dc(), "alice@mail.example");
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int picture = MediaPreviewActivityTest.send(dc, chat, DcMsg.DC_MSG_IMAGE, "photo.png");
    int notes = MediaPreviewActivityTest.send(dc, chat, DcMsg.DC_MSG_FILE, "notes.txt");
    int poll = sendApp(dc, chat);
    ConversationActivity activity = open(chat);

    // getNextStartedActivity takes started intents in order, so each assertion sees the intent of
    // the tap just before it.
    tap(activity, picture, R.id.image_view);
    Intent preview = shadowOf(activity).getNextStartedActivity();
    assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
    assertEquals(picture, preview.getIntExtra("dc_msg_id", 0));
    tap(activity, notes, R.id.document_view);
    Intent view = shadowOf(activity).getNextStartedActivity();
    // The text file opens through ACTION_VIEW with the generic type application/octet-stream
    // rather than a text type.
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("application/octet-stream", view.getType());
    // An app row starts an activity that carries the message id under msg_id, not dc_msg_id as the
    // preview does.
    tap(activity, poll, R.id.webxdc_view);
    assertEquals(poll, shadowOf(activity).getNextStartedActivity().getIntExtra("msg_id", 0));
  }

  private static int sendVcard(DcContext dc, int chatId, String name, String card) throws IOException {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(card.getBytes());
    }
    DcMsg msg = new DcMsg(dc, DcMsg.DC_MSG_VCARD);
    msg.setFileAndDeduplicate(file.getPath(), name, "text/vcard");
    return dc.sendMsg(chatId, msg);
  }

  @Test
  public void vcardTapOffersToAddItsContact() throws Exception {
    DcContext dc = configured(dc(), "alice@mail.example");
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int card = sendVcard(dc, chat, "carol.vcf", "BEGIN:VCARD\r\nVERSION:4.0\r\nEMAIL:carol@mail.example\r\nFN:Carol\r\nEND:VCARD\r\n");
    // This card has no EMAIL line, and tapping it must end in the error toast instead of a dialog.
    int broken = sendVcard(dc, chat, "broken.vcf", "BEGIN:VCARD\r\nFN:Nobody\r\nEND:VCARD\r\n");
    ConversationActivity activity = open(chat);

    tap(activity, broken, R.id.document_view);
    assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    tap(activity, card, R.id.document_view);
    // A valid card asks to start a chat with its FN name, and the positive button opens a
    // ConversationActivity on a chat named Carol.
    assertEquals(activity.getString(R.string.ask_start_chat_with, "Carol"), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    press(android.content.DialogInterface.BUTTON_POSITIVE);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("Carol", dc.getChat(opened.getIntExtra("chat_id", 0)).getName());
  }

  /** Bob was a contact without a key before; the QR verification gives both sides each other's key. */
  @Test
  public void verifiedChatIsEncryptedOnBothSidesAndExplainsIt() throws Exception {
    DcContext dc = ConversationListActivityTest.configuredAccount();
    dc.createContact("bob@mail.example", "Bob");
    DcAccounts all = AccountHolder.getAccounts(RuntimeEnvironment.getApplication());
    // A second account is added and configured as Bob, then Alice's account is selected again so
    // the screens below run as Alice.
    DcContext bob = configured(all.getAccount(all.addAccount()), "bob@mail.example");
    all.selectAccount(dc.getAccountId());
    ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    // Hands Bob's secure-join QR text to the list under SCAN_RESULT with request code 7003, then
    // confirms and idles the main looper so the join can run.
    list.onActivityResult(7003, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", bob.getSecurejoinQr(0)));
    press(android.content.DialogInterface.BUTTON_POSITIVE);
    ShadowLooper.idleMainLooper();
    int chat = ConversationListActivityTest.next(list, ConversationActivity.class).getIntExtra("chat_id", 0);
    assertTrue(dc.getChat(chat).isEncrypted());
    // Both sides must now see their one-to-one chat as encrypted.
    assertTrue(bob.getChat(bob.getChatIdByContactId(bob.lookupContactIdByAddr("alice@mail.example"))).isEncrypted());
    int[] ids = dc.getChatMsgs(chat, 0, 0);
    // The newest message of the chat is the one checked as an info message.
    DcMsg info = dc.getMsg(ids[ids.length - 1]);
    assertTrue(info.isInfo());
    ConversationActivity activity = open(chat);
    click(row(activity.findViewById(R.id.conversation_list), info.getId()));
    // Tapping that info row shows the explanation dialog, and its neutral button opens help at the
    // #e2ee section.
    awaitDialog(activity.getString(R.string.chat_unencrypted_explanation));
    press(android.content.DialogInterface.BUTTON_NEUTRAL);
    assertEquals("#e2ee", shadowOf(activity).getNextStartedActivity().getStringExtra("section"));
  }

  /** ClickDispatcher.kt kind 8: a tap on an app's info message opens the app at the info's place. */
  @Test
  public void appInfoMessageOpensItsApp() throws Exception {
    DcContext dc = configured(dc(), "alice@mail.example");
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int poll = sendApp(dc, chat);
    // The info text of the status update adds an info message to the chat, and its href must reach
    // the app when that message is tapped.
    assertTrue(dc.sendWebxdcStatusUpdate(poll, "{\"payload\":1,\"info\":\"Bob voted\",\"href\":\"#results\"}"));
    int[] ids = dc.getChatMsgs(chat, 0, 0);
    ConversationActivity activity = open(chat);
    // The last message id is the info message the update added, not the app message itself.
    click(row(activity.findViewById(R.id.conversation_list), ids[ids.length - 1]));
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(poll, opened.getIntExtra("msg_id", 0));
    assertEquals("#results", opened.getStringExtra("href"));
  }

  /**
   * Position 0 is the newest message here: after scrolling to 29, the oldest of 30, this returns
   * more than 0.
   */
  private static int firstShown(RecyclerView list) {
    return ((LinearLayoutManager) laidOut(list, 600).getLayoutManager()).findFirstVisibleItemPosition();
  }

  @Test
  public void sendingReloadsAndScrollsToTheNewest() {
    DcContext dc = dc();
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    // Thirty messages make the list taller than the 600-pixel layout, so it can scroll away from
    // the newest.
    for (int i = 0; i < 30; i++) {
      DcMsg msg = new DcMsg(dc, DcMsg.DC_MSG_TEXT);
      msg.setText("line " + i);
      dc.sendMsg(chat, msg);
    }
    ConversationActivity activity = open(chat);
    RecyclerView list = activity.findViewById(R.id.conversation_list);
    await(() -> list.getAdapter().getItemCount() == 30);
    list.scrollToPosition(29);
    assertTrue(firstShown(list) > 0);
    EditText input = activity.findViewById(R.id.embedded_text_editor);
    // Whitespace-only text must not be sent, and the chat keeps exactly 30 messages.
    input.setText("   ");
    click(activity.findViewById(R.id.send_button));
    assertEquals("blank text is not sent", 30, dc.getChatMsgs(chat, 0, 0).length);
    input.setText("see you");
    click(activity.findViewById(R.id.send_button));
    // The real send must both add a row and bring position 0, the new message, back to the top of
    // the visible range.
    await(() -> list.getAdapter().getItemCount() == 31);
    await(() -> firstShown(list) == 0);
  }

  /**
   * Sends a text message that quotes message quote unless quote is 0, and returns the new message
   * id.
   */
  static int text(DcContext dc, int chat, String text, int quote) {
    DcMsg msg = new DcMsg(dc, DcMsg.DC_MSG_TEXT);
    msg.setText(text);
    if (quote != 0) msg.setQuote(dc.getMsg(quote));
    return dc.sendMsg(chat, msg);
  }

  /**
   * Lays the list out 600 pixels high first, so a message scrolled out of that window fails with
   * an AssertionError instead of returning null.
   */
  private static ConversationItem row(RecyclerView list, int msgId) {
    for (int i = 0; i < laidOut(list, 600).getChildCount(); i++) {
      if (((ConversationItem) list.getChildAt(i)).getMessageRecord().getId() == msgId) return (ConversationItem) list.getChildAt(i);
    }
    throw new AssertionError("no row of message " + msgId);
  }

  /** Drags the row dx pixels to the right and lets go, as a finger would. */
  private static void swipe(RecyclerView list, View row, float dx) {
    // The drag starts at x 100 in the vertical middle of the row.
    float y = row.getTop() + row.getHeight() / 2f;
    long t = android.os.SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
    // Four moves spaced 300 ms apart split dx evenly; for dx 300 they land at x 175, 250, 325 and
    // 400.
    for (int i = 1; i <= 4; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 * i, MotionEvent.ACTION_MOVE, 100 + dx * i / 4, y, 0));
    // Drawing the list into a 1080 by 600 bitmap before the release lets drawing-time swipe
    // handling run while the finger is still down.
    list.draw(new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)));
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 100 + dx, y, 0));
    // Idling the main looper runs the work that the release posted.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void swipeQuotesTheMessageInTheNextOne() {
    DcContext dc = dc();
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int first = text(dc, chat, "first", 0);
    int second = text(dc, chat, "second", 0);
    ConversationActivity activity = open(chat);
    RecyclerView list = activity.findViewById(R.id.conversation_list);
    await(() -> list.getAdapter().getItemCount() == 2);
    // A 30-pixel drag must leave the quote bar hidden, while the 300-pixel drag on the first
    // message makes it the quote.
    swipe(list, row(list, second), 30);
    assertEquals("a short swipe does not reply", View.GONE, activity.findViewById(R.id.quote_bar).getVisibility());
    swipe(list, row(list, first), 300);
    assertEquals("first", ((TextView) activity.findViewById(R.id.quote_text)).getText().toString());
    ((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("agreed");
    click(activity.findViewById(R.id.send_button));
    await(() -> dc.getChatMsgs(chat, 0, 0).length == 3);
    // Index 2 is the newest of the three messages, and it must quote the first one.
    assertEquals(first, dc.getMsg(dc.getChatMsgs(chat, 0, 0)[2]).getQuotedMsg().getId());
  }

  @Test
  public void noSwipeRepliesInAChatThatCannotSend() {
    DcContext dc = dc();
    DcMsg notice = new DcMsg(dc, DcMsg.DC_MSG_TEXT);
    notice.setText("welcome");
    // A device message lives in the device chat, where a full swipe must leave quoteMsg null.
    int id = dc.addDeviceMsg(null, notice);
    ConversationActivity activity = open(dc.getMsg(id).getChatId());
    RecyclerView list = activity.findViewById(R.id.conversation_list);
    await(() -> list.getAdapter().getItemCount() == 1);
    swipe(list, row(list, id), 300);
    assertNull(activity.quoteMsg);
  }

  @Test
  public void quoteTapsJumpToTheQuotedMessage() {
    DcContext dc = dc();
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int other = dc.createChatByContactId(dc.createContact("carol@mail.example", "Carol"));
    int lunch = text(dc, other, "lunch?", 0);
    // Carol's chat gets two messages, so lunch, the older one, sits at position 1, the expected
    // starting_position.
    text(dc, other, "at noon", 0);
    int question = text(dc, chat, "question", 0);
    // Thirty filler lines give 33 rows, so the question sits at position 32, outside the first
    // 600-pixel layout.
    for (int i = 0; i < 30; i++) text(dc, chat, "line " + i, 0);
    int answer = text(dc, chat, "answer", question);
    int pointer = text(dc, chat, "see there", lunch);
    ConversationActivity activity = open(chat);
    RecyclerView list = activity.findViewById(R.id.conversation_list);
    await(() -> list.getAdapter().getItemCount() == 33);
    // A quote of a message from another chat starts an activity for that chat, with the quoted
    // message's position.
    click(row(list, pointer).findViewById(R.id.quote_view));
    Intent elsewhere = shadowOf(activity).getNextStartedActivity();
    assertEquals(other, elsewhere.getIntExtra("chat_id", 0));
    assertEquals(1, elsewhere.getIntExtra("starting_position", -1));
    // A quote from the same chat scrolls the list instead, and the test waits until position 32 is
    // laid out.
    click(row(list, answer).findViewById(R.id.quote_view));
    await(() -> laidOut(list, 600).findViewHolderForAdapterPosition(32) != null);
    View quoted = list.findViewHolderForAdapterPosition(32).itemView;
    assertEquals(question, ((ConversationItem) quoted).getMessageRecord().getId());
    assertTrue("the quoted message is highlighted", quoted.isSelected());
    // The row shows the highlight colour at once and returns to no colour after 500 ms of
    // main-looper time.
    assertEquals(0xFFFFE082, shownColour(quoted));
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    assertEquals("the highlight clears", 0, shownColour(quoted));
    // With the messages fragment removed, a quote tap must start no activity; the scroll to 0
    // brings the pointer row back into the layout first.
    activity.getSupportFragmentManager().beginTransaction().remove(activity.messages).commitNow();
    list.scrollToPosition(0);
    click(row(list, pointer).findViewById(R.id.quote_view));
    assertNull("a detached message list opens no chat", shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void reactionRowFollowsScrollingAndTheButtonReturnsToTheNewest() {
    DcContext dc = dc();
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    for (int i = 0; i < 30; i++) text(dc, chat, "line " + i, 0);
    ConversationActivity activity = open(chat);
    RecyclerView list = activity.findViewById(R.id.conversation_list);
    await(() -> list.getAdapter().getItemCount() == 30);
    // The parent frame holds the reaction row and is laid out too, so the row gets a position on
    // screen.
    View frame = laidOut((View) list.getParent(), 600);
    View reactions = activity.findViewById(R.id.add_reaction_view);
    View button = activity.findViewById(R.id.scroll_to_bottom);
    // The last id of getChatMsgs is the newest message, whose long press shows the reaction row.
    row(list, dc.getChatMsgs(chat, 0, 0)[29]).performLongClick();
    laidOut(frame, 600);
    assertEquals(View.VISIBLE, reactions.getVisibility());
    float top = reactions.getY();
    // Scrolling by -40 moves the messages down, so the row's top margin must equal its old y plus
    // 40, within one pixel.
    list.scrollBy(0, -40);
    assertEquals(top + 40, ((ViewGroup.MarginLayoutParams) reactions.getLayoutParams()).topMargin, 1);
    assertNotEquals("a short scroll keeps the button hidden", View.VISIBLE, button.getVisibility());
    // Ten scrolls of 200 pixels carry the message out of view; after a second of main-looper time
    // the row is gone and the button shows.
    for (int i = 0; i < 10; i++) {
      list.scrollBy(0, -200);
      laidOut(frame, 600);
    }
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    assertEquals("the row leaves with its message", View.GONE, reactions.getVisibility());
    assertEquals(View.VISIBLE, button.getVisibility());
    // The button scrolls back to position 0, the newest message.
    click(button);
    assertEquals(0, firstShown(list));
  }

  /** A reaction sent from the reaction row shows in the message row, and in the row of the peer's copy. */
  @Test
  public void reactionsShowInTheRowsOfBothAccounts() throws Exception {
    // The test expects this helper to leave Bob's account at the next account id and one message
    // in the chat between the two.
    DcContext dc = ConversationListActivityTest.configuredAccount("hi");
    DcAccounts all = AccountHolder.getAccounts(RuntimeEnvironment.getApplication());
    DcContext bob = all.getAccount(dc.getAccountId() + 1);
    int chat = dc.getChatIdByContactId(dc.lookupContactIdByAddr("bob@mail.example"));
    int hi = dc.getChatMsgs(chat, 0, 0)[0];
    ConversationActivity activity = open(chat);
    RecyclerView list = activity.findViewById(R.id.conversation_list);
    await(() -> list.getAdapter().getItemCount() == 1);
    TextView shown = row(list, hi).findViewById(R.id.reactions_view);
    assertEquals(View.GONE, shown.getVisibility());
    row(list, hi).performLongClick();
    // The reaction is picked from the reaction row by its text, and the message row must then show
    // the same text.
    click(find(activity.findViewById(R.id.add_reaction_view), TextView.class, "\uD83D\uDC4D"));
    await(() -> "\uD83D\uDC4D".equals(((TextView) row(list, hi).findViewById(R.id.reactions_view)).getText().toString()));
    // Sending a reaction ends the selection, so a further long press shows the reaction row again.
    assertNull("the reaction ends the long press's selection", activity.messages.actionMode);
    row(list, hi).performLongClick();
    assertEquals("the next long press offers reactions again", View.VISIBLE, activity.findViewById(R.id.add_reaction_view).getVisibility());

    // After switching to Bob's account, his copy of the message shows the received reaction.
    all.selectAccount(bob.getAccountId());
    int bobChat = bob.getChatIdByContactId(bob.lookupContactIdByAddr("alice@mail.example"));
    RecyclerView bobList = open(bobChat).findViewById(R.id.conversation_list);
    await(() -> bobList.getAdapter().getItemCount() == 1);
    TextView received = row(bobList, bob.getChatMsgs(bobChat, 0, 0)[0]).findViewById(R.id.reactions_view);
    assertEquals(View.VISIBLE, received.getVisibility());
    assertEquals("\uD83D\uDC4D", received.getText().toString());
  }

  @Test
  public void tappingAFailedMessageExplainsTheError() {
    DcContext dc = dc();
    int bob = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    // The address uses the .invalid domain, and the message to Carol is checked to be failed right
    // after sending.
    int carol = dc.createChatByContactId(dc.createContact("carol@nowhere.invalid", "Carol"));
    int hello = text(dc, bob, "hello", 0);
    int lost = text(dc, carol, "hello", 0);
    assertTrue(dc.getMsg(lost).isFailed());
    RecyclerView list = open(bob).findViewById(R.id.conversation_list);
    await(() -> list.getAdapter().getItemCount() == 1);
    click(row(list, hello));
    // A delivered message opens no dialog at all.
    assertNull("a delivered message has nothing to explain", ShadowDialog.getLatestDialog());
    RecyclerView failed = open(carol).findViewById(R.id.conversation_list);
    await(() -> failed.getAdapter().getItemCount() == 1);
    click(row(failed, lost));
    // The failed message's dialog text is its error, which names the address.
    awaitDialog(dc.getMsg(lost).getError());
    assertTrue(dc.getMsg(lost).getError().contains("carol@nowhere.invalid"));
  }
  /** From the chat: a long press selects messages; details, share and, after a cancelled dialog, delete act on them. */
  @Test
  public void longPressSelectsMessagesForDetailsShareAndDelete() throws Exception {
    DcContext dc = dc();
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int note = text(dc, chat, "note", 0);
    int photo = MediaPreviewActivityTest.send(dc, chat, DcMsg.DC_MSG_IMAGE, "photo.png");
    ConversationActivity activity = open(chat);
    RecyclerView list = activity.findViewById(R.id.conversation_list);
    await(() -> list.getAdapter().getItemCount() == 2);
    assertTrue(row(list, note).performLongClick());
    androidx.appcompat.view.ActionMode mode = activity.messages.actionMode;
    // With only the text selected, share stays hidden because there is no file.
    assertFalse("a text has no file to share", mode.getMenu().findItem(R.id.share).isVisible());
    click(row(list, photo));
    // The action mode title counts the selected messages.
    assertEquals("2", mode.getTitle().toString());
    assertFalse("details need a single message", mode.getMenu().findItem(R.id.details).isVisible());
    // Tapping the note again removes it, so the photo alone stays selected and coloured.
    click(row(list, note));
    assertEquals(0xFF90CAF9, shownColour(row(list, photo)));
    assertEquals("a message tapped out of the selection loses its colour", 0, shownColour(row(list, note)));
    // Details show getMsgInfo of the one message left, the photo, and close the selection.
    act(mode, R.id.details);
    assertEquals(dc.getMsgInfo(photo), ((TextView) dialog().findViewById(R.id.message_details_text)).getText().toString());
    assertNull("details close the selection", activity.messages.actionMode);

    row(list, photo).performLongClick();
    act(activity.messages.actionMode, R.id.share);
    assertNull("share closes the selection", activity.messages.actionMode);
    await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    // The started intent wraps the send intent under EXTRA_INTENT; its stream is named photo.png
    // and has as many bytes as the message file.
    Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("photo.png", stream.getLastPathSegment());
    try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
      assertEquals(dc.getMsg(photo).getFilebytes(), in.readAllBytes().length);
    }

    // Both messages are selected before the delete is tried.
    row(list, note).performLongClick();
    click(row(list, photo));
    act(activity.messages.actionMode, R.id.delete);
    // The neutral button cancels, and both messages remain.
    press(android.content.DialogInterface.BUTTON_NEUTRAL);
    assertEquals("cancel deletes nothing", 2, dc.getChatMsgs(chat, 0, 0).length);
    act(activity.messages.actionMode, R.id.delete);
    // Confirming deletes both rows, shows the done toast and ends the selection.
    press(android.content.DialogInterface.BUTTON_POSITIVE);
    await(() -> list.getAdapter().getItemCount() == 0);
    toast(activity.getString(R.string.done));
    assertNull(activity.messages.actionMode);
  }
}
