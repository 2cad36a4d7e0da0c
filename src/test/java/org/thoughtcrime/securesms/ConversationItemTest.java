package org.thoughtcrime.securesms;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E2: taps on a message's attachment open it: picture preview, webxdc app, other files with a viewer. */
@RunWith(RobolectricTestRunner.class)
public class ConversationItemTest {
  private static ConversationItem row(RecyclerView list, int msgId) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    for (int i = 0; i < list.getChildCount(); i++) {
      ConversationItem item = (ConversationItem) list.getChildAt(i);
      if (item.getMessageRecord().getId() == msgId) return item;
    }
    throw new AssertionError("no row for message " + msgId);
  }

  private static int lastShown(RecyclerView list) {
    ShadowLooper.idleMainLooper();
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 600);
    return ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
  }

  @Test
  public void attachmentTapsOpenTheirViewers() throws Exception {
    DcContext dc = AccountHolder.getContext(RuntimeEnvironment.getApplication());
    dc.setConfig("addr", "alice@mail.example");
    dc.setConfig("mail_pw", "secret-pass");
    dc.configure();
    for (int i = 0; i < 250 && dc.isConfigured() != 1; i++) Thread.sleep(20);
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int picture = MediaPreviewActivityTest.send(dc, chat, DcMsg.DC_MSG_IMAGE, "photo.png", 1);
    int notes = MediaPreviewActivityTest.send(dc, chat, DcMsg.DC_MSG_FILE, "notes.txt", 2);
    File xdc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poll.xdc");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xdc))) {
      zip.putNextEntry(new ZipEntry("manifest.toml"));
      zip.write("name = \"Poll\"\n".getBytes());
      zip.putNextEntry(new ZipEntry("index.html"));
      zip.write("<p>poll</p>".getBytes());
    }
    DcMsg app = new DcMsg(dc, DcMsg.DC_MSG_WEBXDC);
    app.setFileAndDeduplicate(xdc.getPath(), "poll.xdc", "application/webxdc+zip");
    int poll = dc.sendMsg(chat, app);

    ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("chat_id", chat)).setup().get();
    ShadowLooper.idleMainLooper();
    RecyclerView list = activity.findViewById(R.id.conversation_list);

    row(list, picture).findViewById(R.id.image_view).performClick();
    Intent preview = shadowOf(activity).getNextStartedActivity();
    assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
    assertEquals(picture, preview.getIntExtra("dc_msg_id", 0));
    assertFalse(preview.getBooleanExtra("left_is_recent", true));

    row(list, notes).findViewById(R.id.document_view).performClick();
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertNotNull(view.getData());
    assertEquals("application/octet-stream", view.getType());

    row(list, poll).findViewById(R.id.webxdc_view).performClick();
    Intent open = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebxdcActivity.class.getName(), open.getComponent().getClassName());
    assertEquals(poll, open.getIntExtra("msg_id", 0));
  }

  /** E2 reload: a sent message reloads the rows (ConversationCallback) and scrolls to the newest (CallbackListener). */
  @Test
  public void sendingReloadsAndScrollsToTheNewest() throws Exception {
    DcContext dc = AccountHolder.getContext(RuntimeEnvironment.getApplication());
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    for (int i = 0; i < 30; i++) {
      DcMsg msg = new DcMsg(dc, DcMsg.DC_MSG_TEXT);
      msg.setText("line " + i);
      dc.sendMsg(chat, msg);
    }
    ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("chat_id", chat)).setup().get();
    RecyclerView list = activity.findViewById(R.id.conversation_list);
    for (int i = 0; i < 250 && list.getAdapter().getItemCount() < 30; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    list.scrollToPosition(0);
    assertTrue(lastShown(list) < 29);

    android.widget.EditText input = activity.findViewById(R.id.embedded_text_editor);
    input.setText("   ");
    activity.findViewById(R.id.send_button).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("blank text is not sent", 30, dc.getChatMsgs(chat, 0, 0).length);

    input.setText("see you");
    activity.findViewById(R.id.send_button).performClick();
    for (int i = 0; i < 250 && list.getAdapter().getItemCount() < 31; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    int[] ids = dc.getChatMsgs(chat, 0, 0);
    assertEquals(31, list.getAdapter().getItemCount());
    assertEquals("see you", dc.getMsg(ids[30]).getText());
    assertEquals("the list shows the newest message", 30, lastShown(list));
  }
}
