package org.thoughtcrime.securesms;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import app.ui.GroupNoticeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** F3: group notices from the chat screen: list, post (an empty one is not sent), the bar, delete. */
@RunWith(RobolectricTestRunner.class)
public class ConversationGroupNoticeTest {
  private static TextView find(View view, String text) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Waits for a shown dialog holding the text. */
  private static AlertDialog waitDialog(String text) throws InterruptedException {
    for (int i = 0; i < 250; i++) {
      ShadowLooper.idleMainLooper();
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog instanceof AlertDialog && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
        return (AlertDialog) dialog;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no dialog with " + text);
  }

  private static void openFromMenu(ConversationActivity activity) {
    activity.findViewById(R.id.menu_button).performClick();
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(4));
  }

  private static int notices(DcContext dc, int chatId) {
    return GroupNoticeUtils.getAnnouncements(chatId, RuntimeEnvironment.getApplication()).size();
  }

  @Test
  public void noticesArePostedShownAndDeleted() throws Exception {
    DcContext dc = AccountHolder.getContext(RuntimeEnvironment.getApplication());
    dc.setConfig("addr", "alice@mail.example");
    dc.setConfig("mail_pw", "secret-pass");
    dc.configure();
    for (int i = 0; i < 250 && dc.isConfigured() != 1; i++) Thread.sleep(20);
    int group = dc.createGroupChat("Team");
    dc.addContactToChat(group, dc.createContact("bob@mail.example", "Bob"));
    dc.addContactToChat(group, dc.createContact("carol@mail.example", "Carol"));

    ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("chat_id", group)).setup().get();
    TextView bar = activity.findViewById(R.id.group_notice_bar);
    assertEquals(View.GONE, bar.getVisibility());

    openFromMenu(activity);
    waitDialog("暂无群公告").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    AlertDialog input = waitDialog("新建公告");
    input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("an empty notice is not sent", 0, dc.getChatMsgs(group, 0, 0).length);

    openFromMenu(activity);
    waitDialog("暂无群公告").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    input = waitDialog("新建公告");
    ProfileActivityTest.findEdit(input.getWindow().getDecorView()).setText("Meeting at 5");
    input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AlertDialog list = waitDialog("Meeting at 5");
    assertEquals(1, notices(dc, group));
    for (int i = 0; i < 250 && bar.getVisibility() != View.VISIBLE; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertEquals("Meeting at 5", bar.getText().toString());
    list.dismiss();

    bar.performClick();
    TextView delete = find(waitDialog("Meeting at 5").getWindow().getDecorView(), "删除此公告");
    assertNotNull(delete);
    delete.performClick();
    waitDialog("删除此公告？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitDialog("暂无群公告");
    assertEquals(0, notices(dc, group));
    for (int i = 0; i < 250 && bar.getVisibility() != View.GONE; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertEquals(View.GONE, bar.getVisibility());
  }
}
