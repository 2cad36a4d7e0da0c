package app.ui;

import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.thoughtcrime.securesms.ConversationListActivityTest.configuredAccount;
import static org.thoughtcrime.securesms.ConversationListActivityTest.row;
import static org.thoughtcrime.securesms.ConversationListActivityTest.rows;

/** D2: selecting chats on the list and acting on them. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSelectionBaseTest {
  private DcContext dcContext;
  private int bob;
  private int carol;
  private ConversationListActivity activity;

  /** Alice's list holds Bob's chat with a fresh message from Bob's account, and Carol's chat. */
  private void open() throws Exception {
    dcContext = configuredAccount();
    DcAccounts accounts = AccountHolder.getAccounts(RuntimeEnvironment.getApplication());
    DcContext bobAccount = accounts.getAccount(accounts.addAccount());
    bobAccount.setConfig("addr", "bob@mail.example");
    bobAccount.setConfig("mail_pw", "bob-pass");
    bobAccount.configure();
    accounts.selectAccount(dcContext.getAccountId());
    carol = dcContext.createChatByContactId(dcContext.createContact("carol@mail.example", "Carol"));
    waitFor(() -> bobAccount.isConfigured() == 1);
    DcMsg hello = new DcMsg(bobAccount, DcMsg.DC_MSG_TEXT);
    hello.setText("hello");
    bobAccount.sendMsg(bobAccount.createChatByContactId(bobAccount.createContact("alice@mail.example", null)), hello);
    bob = dcContext.getChatIdByContactId(dcContext.lookupContactIdByAddr("bob@mail.example"));
    activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    assertEquals("bob@mail.example,Carol", rows(activity));
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    ShadowLooper.idleMainLooper();
    assertTrue(done.getAsBoolean());
  }

  private String bar() {
    View selectionBar = activity.findViewById(R.id.selection_bar);
    return selectionBar.getVisibility() != View.VISIBLE ? "" : ((TextView) activity.findViewById(R.id.selection_count)).getText()
        + " " + ((TextView) activity.findViewById(R.id.selection_read)).getText();
  }

  private View more(int id) {
    activity.findViewById(R.id.selection_more).performClick();
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
  }

  private static TextView findText(View view, String text) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return (TextView) view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      TextView found = findText(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void selectsChatsThenMarksPinsMutesAndAddsAShortcut() throws Exception {
    open();
    row(activity, 0).performLongClick();
    assertEquals("1 Read", bar());
    activity.findViewById(R.id.selection_read).performClick();
    assertEquals("selection ends", "", bar());
    assertEquals(0, dcContext.getFreshMsgCount(bob));
    row(activity, 0).performLongClick();
    assertEquals("1 Unread", bar());
    activity.findViewById(R.id.selection_read).performClick();
    assertEquals(1, dcContext.getFreshMsgCount(bob));

    row(activity, 0).performLongClick();
    row(activity, 1).performClick();
    assertEquals("2 Read", bar());
    row(activity, 1).performClick();
    row(activity, 0).performClick();
    assertEquals("deselecting the last chat ends the selection", "", bar());

    row(activity, 1).performLongClick();
    activity.findViewById(R.id.selection_all).performClick();
    assertEquals("2 Read", bar());
    activity.findViewById(R.id.selection_pin).performClick();
    assertEquals(DcChat.DC_CHAT_VISIBILITY_PINNED, dcContext.getChat(bob).getVisibility());
    assertEquals(DcChat.DC_CHAT_VISIBILITY_PINNED, dcContext.getChat(carol).getVisibility());
    activity.findViewById(R.id.selection_pin).performClick();
    assertEquals("pinned chats are unpinned", DcChat.DC_CHAT_VISIBILITY_NORMAL, dcContext.getChat(carol).getVisibility());

    assertEquals("Mute", ((TextView) more(R.id.popup_mute_label)).getText().toString());
    assertEquals("home screen only for one chat", View.GONE, more(R.id.popup_add_to_home_screen).getVisibility());
    more(R.id.popup_mute_row).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    assertTrue(dcContext.getChat(bob).isMuted() && dcContext.getChat(carol).isMuted());
    assertEquals("", bar());
    row(activity, 0).performLongClick();
    activity.findViewById(R.id.selection_all).performClick();
    assertEquals("Unmute", ((TextView) more(R.id.popup_mute_label)).getText().toString());
    more(R.id.popup_mute_row).performClick();
    assertFalse(dcContext.getChat(bob).isMuted() || dcContext.getChat(carol).isMuted());

    row(activity, 1).performLongClick();
    more(R.id.popup_add_to_home_screen).performClick();
    ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
    waitFor(() -> !shortcuts.getPinnedShortcuts().isEmpty());
    assertEquals("Carol", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());
    assertEquals(carol, shortcuts.getPinnedShortcuts().get(0).getIntent().getIntExtra("chat_id", 0));
    assertEquals("", bar());
  }

  @Test
  public void archivesWithUndoAndDeletesAfterConfirm() throws Exception {
    open();
    row(activity, 0).performLongClick();
    activity.findViewById(R.id.selection_all).performClick();
    activity.findViewById(R.id.selection_archive).performClick();
    waitFor(() -> dcContext.getChat(carol).getVisibility() == DcChat.DC_CHAT_VISIBILITY_ARCHIVED
        && findText(activity.getWindow().getDecorView(), "2 chats archived") != null);
    assertEquals(DcChat.DC_CHAT_VISIBILITY_ARCHIVED, dcContext.getChat(bob).getVisibility());
    assertEquals("", bar());
    assertEquals("Archived chats", rows(activity));
    findText(activity.getWindow().getDecorView(), "OK").performClick();
    waitFor(() -> dcContext.getChat(bob).getVisibility() == DcChat.DC_CHAT_VISIBILITY_NORMAL
        && dcContext.getChat(carol).getVisibility() == DcChat.DC_CHAT_VISIBILITY_NORMAL);

    row(activity, 1).performLongClick();
    activity.findViewById(R.id.selection_delete).performClick();
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Delete chat Carol?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
    ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    assertEquals("1 Unread", bar());
    activity.findViewById(R.id.selection_all).performClick();
    activity.findViewById(R.id.selection_delete).performClick();
    ask = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Delete 2 chats?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
    ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitFor(() -> dcContext.getChat(bob).getId() == 0 && dcContext.getChat(carol).getId() == 0);
    assertEquals("", bar());
    assertEquals("", rows(activity));
  }
}
