/*
 * Drives the group notice flow of a chat screen under Robolectric. newNotice opens the menu popup,
 * picks item 4, leaves the empty notice list through its neutral button and confirms the typed
 * text in the post dialog. The test then checks that an empty text sends nothing and that a real
 * notice appears in the list. It also checks that a long press copies the notice to the clipboard,
 * that GroupNoticeUtils counts it and the bar shows it, and that deleting it from the bar's dialog
 * empties the list and hides the bar.
 */
package org.thoughtcrime.securesms;

import android.content.*;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.concurrent.TimeUnit;
import android.view.View;
import android.widget.*;
import com.b44t.messenger.DcContext;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import app.ui.GroupNoticeUtils;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.Ui.*;

/** Group notices from the chat screen: list, post (an empty one is not sent), the bar, copy on long press, delete. */
@RunWith(RobolectricTestRunner.class)
public class ConversationGroupNoticeTest {
  /**
   * Runs after the test even when it fails, so no server keeps running into the next test class.
   */
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  private static void newNotice(ConversationActivity activity, String text) {
    activity.findViewById(R.id.menu_button).performClick();
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(4));
    // The neutral button of the empty-list dialog leads to the post dialog whose text field
    // receives the notice.
    awaitDialog("暂无群公告").getButton(BUTTON_NEUTRAL).performClick();
    edit(awaitDialog("发布")).setText(text);
    press(BUTTON_POSITIVE);
  }

  @Test
  public void noticesArePostedShownAndDeleted() {
    DcContext dc = configured(dc(), "alice@mail.example");
    int group = dc.createGroupChat("Team");
    dc.addContactToChat(group, dc.createContact("bob@mail.example", "Bob"));
    ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("chat_id", group)).setup().get();
    TextView bar = activity.findViewById(R.id.group_notice_bar);
    assertEquals(View.GONE, bar.getVisibility());

    // Posting an empty text first proves that nothing reaches the chat: the group still holds zero
    // messages.
    newNotice(activity, "");
    assertEquals("an empty notice is not sent", 0, dc.getChatMsgs(group, 0, 0).length);
    newNotice(activity, "Meeting at 5");
    androidx.appcompat.app.AlertDialog list = awaitDialog("Meeting at 5");
    TextView body = find(list.getWindow().getDecorView(), TextView.class, "Meeting at 5");
    // A bare ACTION_DOWN with no ACTION_UP, followed by a second of main-looper time, counts as a
    // long press on the notice text, which brings up the copy menu.
    body.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    shadowOf(awaitDialog("复制").getListView()).performItemClick(0);
    toast("已复制");
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("Meeting at 5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    list.dismiss();
    // The dialog is dismissed before the notice count and the bar are checked, and the bar is
    // awaited because it updates after the post.
    assertEquals(1, GroupNoticeUtils.getAnnouncements(group, activity).size());
    await(() -> bar.getVisibility() == View.VISIBLE);
    assertEquals("Meeting at 5", bar.getText().toString());

    bar.performClick();
    // Tapping the bar reopens the list, and the delete entry asks for confirmation before the list
    // falls back to its empty-state dialog.
    click(find(awaitDialog("Meeting at 5").getWindow().getDecorView(), TextView.class, "删除此公告"));
    awaitDialog("删除此公告？").getButton(BUTTON_POSITIVE).performClick();
    awaitDialog("暂无群公告");
    assertEquals(0, GroupNoticeUtils.getAnnouncements(group, activity).size());
    await(() -> bar.getVisibility() == View.GONE);
  }
}
