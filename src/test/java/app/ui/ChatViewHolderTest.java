package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.NewConversationActivity;
import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.ConversationListActivityTest.configuredAccount;
import static org.thoughtcrime.securesms.ConversationListActivityTest.row;
import static org.thoughtcrime.securesms.ConversationListActivityTest.rows;

/** D3: the chat rows, what a tap and a long press on them do, and the new-chat button. */
@RunWith(RobolectricTestRunner.class)
public class ChatViewHolderTest {
  private static String text(View row, int id) {
    TextView view = row.findViewById(id);
    return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
  }

  @Test
  public void rowsShowStateAndLongPressSelectsOnlyChats() throws Exception {
    DcContext dcContext = configuredAccount();
    DcAccounts accounts = AccountHolder.getAccounts(RuntimeEnvironment.getApplication());
    DcContext bobAccount = accounts.getAccount(accounts.addAccount());
    bobAccount.setConfig("addr", "bob@mail.example");
    bobAccount.setConfig("mail_pw", "bob-pass");
    bobAccount.configure();
    accounts.selectAccount(dcContext.getAccountId());
    int carol = dcContext.createChatByContactId(dcContext.createContact("carol@mail.example", "Carol"));
    dcContext.setChatVisibility(carol, DcChat.DC_CHAT_VISIBILITY_PINNED);
    dcContext.setChatMuteDuration(carol, -1);
    int dan = dcContext.createChatByContactId(dcContext.createContact("dan@mail.example", "Dan"));
    dcContext.setChatVisibility(dan, DcChat.DC_CHAT_VISIBILITY_ARCHIVED);
    for (int i = 0; i < 250 && bobAccount.isConfigured() != 1; i++) {
      Thread.sleep(20);
    }
    for (String text : new String[] {"hello", "are you there?"}) {
      DcMsg msg = new DcMsg(bobAccount, DcMsg.DC_MSG_TEXT);
      msg.setText(text);
      bobAccount.sendMsg(bobAccount.createChatByContactId(bobAccount.createContact("alice@mail.example", null)), msg);
    }
    ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    assertEquals("Carol,bob@mail.example,Archived chats", rows(activity));
    assertEquals("Pinned · Muted", text(row(activity, 0), R.id.chat_item_status));
    assertEquals("", text(row(activity, 0), R.id.chat_item_unread));
    assertEquals("", text(row(activity, 1), R.id.chat_item_status));
    assertEquals("2", text(row(activity, 1), R.id.chat_item_unread));

    assertFalse("the archive link is no chat to select", row(activity, 2).performLongClick());
    assertFalse(activity.conversationListFragment.inSelectionMode);
    assertTrue(row(activity, 1).performLongClick());
    assertTrue(row(activity, 1).isActivated());
    assertTrue(row(activity, 0).performLongClick());
    assertTrue(row(activity, 0).isActivated());
    row(activity, 0).performClick();
    assertFalse(row(activity, 0).isActivated());
    assertNull("a tap while selecting opens nothing", shadowOf(activity).getNextStartedActivity());
    row(activity, 1).performClick();
    assertFalse(activity.conversationListFragment.inSelectionMode);
    row(activity, 1).performClick();
    Intent open = shadowOf(activity).getNextStartedActivity();
    assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
    assertEquals(dcContext.getChatIdByContactId(dcContext.lookupContactIdByAddr("bob@mail.example")), open.getIntExtra("chat_id", 0));
  }

  @Test
  public void sharingPassesTheDraftToTheTappedChatOrANewOne() throws Exception {
    DcContext dcContext = configuredAccount();
    int bob = dcContext.createChatByContactId(dcContext.createContact("bob@mail.example", "Bob"));
    int carol = dcContext.createChatByContactId(dcContext.createContact("carol@mail.example", "Carol"));
    Intent share = new Intent().putExtra("is_sharing", true).putExtra("draft_text", "shared note");
    ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class, share).setup().get();
    assertEquals("Bob,Carol", rows(activity));

    activity.findViewById(R.id.new_chat_button).performClick();
    Intent newChat = shadowOf(activity).getNextStartedActivity();
    assertEquals(NewConversationActivity.class.getName(), newChat.getComponent().getClassName());
    assertTrue(newChat.getBooleanExtra("is_sharing", false));
    assertEquals("shared note", newChat.getStringExtra("draft_text"));

    row(activity, 0).performClick();
    assertNull("sharing stays on the list", shadowOf(activity).getNextStartedActivity());
    for (int i = 0; i < 250 && dcContext.getChatMsgs(bob, 0, 0).length == 0; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    int[] sent = dcContext.getChatMsgs(bob, 0, 0);
    assertEquals(1, sent.length);
    assertEquals("shared note", dcContext.getMsg(sent[0]).getText());
    assertEquals(0, dcContext.getChatMsgs(carol, 0, 0).length);
    row(activity, 1).performClick();
    Intent open = shadowOf(activity).getNextStartedActivity();
    assertEquals("once shared, a tap opens the chat", carol, open.getIntExtra("chat_id", 0));
  }
}
