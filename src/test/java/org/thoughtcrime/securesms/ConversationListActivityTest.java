package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import org.thoughtcrime.securesms.contacts.NewContactActivity;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1: the chat list of the account, its add menu, new chat, settings, tabs and a scanned code. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListActivityTest {
  /** The configured account of the app. */
  public static DcContext configuredAccount() throws InterruptedException {
    DcContext dcContext = AccountHolder.getContext(RuntimeEnvironment.getApplication());
    dcContext.setConfig("addr", "alice@mail.example");
    dcContext.setConfig("mail_pw", "secret-pass");
    dcContext.configure();
    for (int i = 0; i < 250 && dcContext.isConfigured() != 1; i++) {
      Thread.sleep(20);
    }
    return dcContext;
  }

  /** The names the list shows, top to bottom. */
  public static String rows(ConversationListActivity activity) {
    ShadowLooper.idleMainLooper();
    RecyclerView list = activity.findViewById(R.id.chat_list);
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 1600);
    StringBuilder names = new StringBuilder();
    for (int i = 0; i < list.getChildCount(); i++) {
      names.append(i > 0 ? "," : "").append(((TextView) list.getChildAt(i).findViewById(R.id.chat_item_name)).getText());
    }
    return names.toString();
  }

  public static View row(ConversationListActivity activity, int position) {
    rows(activity);
    return ((RecyclerView) activity.findViewById(R.id.chat_list)).getChildAt(position);
  }

  public static String next(Activity activity) {
    Intent next = shadowOf(activity).getNextStartedActivity();
    return next == null ? null : next.getComponent().getClassName();
  }

  @Test
  public void showsChatsAndOpensAddMenuSettingsTabsAndScannedCodes() throws Exception {
    DcContext dcContext = configuredAccount();
    int bob = dcContext.createChatByContactId(dcContext.createContact("bob@mail.example", "Bob"));
    int carol = dcContext.createChatByContactId(dcContext.createContact("carol@mail.example", "Carol"));
    dcContext.setChatVisibility(carol, DcChat.DC_CHAT_VISIBILITY_ARCHIVED);
    ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    assertEquals("alice@mail.example", ((TextView) activity.findViewById(R.id.conversation_list_account)).getText().toString());
    assertEquals("Bob,Archived chats", rows(activity));

    row(activity, 0).performClick();
    Intent open = shadowOf(activity).getNextStartedActivity();
    assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
    assertEquals(bob, open.getIntExtra("chat_id", 0));

    activity.findViewById(R.id.conversation_list_add).performClick();
    assertTrue(activity.addMenuPopup.isShowing());
    activity.addMenuPopup.getContentView().findViewById(R.id.add_new_contact).performClick();
    assertNull("the menu closes", activity.addMenuPopup);
    assertEquals(NewContactActivity.class.getName(), next(activity));
    activity.findViewById(R.id.conversation_list_add).performClick();
    activity.addMenuPopup.getContentView().findViewById(R.id.add_new_group).performClick();
    assertEquals(GroupCreateActivity.class.getName(), next(activity));
    activity.findViewById(R.id.new_chat_button).performClick();
    assertEquals(NewConversationActivity.class.getName(), next(activity));
    activity.findViewById(R.id.conversation_list_settings).performClick();
    assertEquals(ApplicationPreferencesActivity.class.getName(), next(activity));

    activity.findViewById(R.id.tab_archive).performClick();
    assertEquals("Carol", rows(activity));
    activity.findViewById(R.id.tab_chats).performClick();
    row(activity, 1).performClick();
    assertTrue("the archive link opens the archive tab", activity.findViewById(R.id.tab_archive).isSelected());
    assertEquals("Carol", rows(activity));

    // A cancelled scan does nothing; a scanned address asks, then opens its chat.
    activity.onActivityResult(7003, Activity.RESULT_CANCELED, null);
    assertNull(ShadowDialog.getLatestDialog());
    activity.onActivityResult(7003, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "dave@mail.example"));
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    Intent chat = shadowOf(activity).getNextStartedActivity();
    assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals("dave@mail.example", dcContext.getChat(chat.getIntExtra("chat_id", 0)).getName());
  }
}
