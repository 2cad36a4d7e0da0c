package org.thoughtcrime.securesms;

import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.*;
import com.b44t.messenger.*;
import java.io.*;
import java.util.zip.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.Ui.*;

/** E2: attachment taps open a picture preview, a webxdc app, other files' viewer; sending reloads and scrolls. */
@RunWith(RobolectricTestRunner.class)
public class ConversationItemTest {
  private static ConversationActivity open(int chatId) {
    return Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("chat_id", chatId)).setup().get();
  }

  private static void tap(ConversationActivity activity, int msgId, int viewId) {
    RecyclerView list = laidOut(activity.findViewById(R.id.conversation_list), 4000);
    for (int i = 0; i < list.getChildCount(); i++) {
      ConversationItem item = (ConversationItem) list.getChildAt(i);
      if (item.getMessageRecord().getId() == msgId) item.findViewById(viewId).performClick();
    }
  }

  @org.junit.Before
  public void setUp() throws Exception {
    freshFileProvider();
  }

  @Test
  public void attachmentTapsOpenTheirViewers() throws Exception {
    DcContext dc = configured(dc(), "alice@mail.example");
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int picture = MediaPreviewActivityTest.send(dc, chat, DcMsg.DC_MSG_IMAGE, "photo.png");
    int notes = MediaPreviewActivityTest.send(dc, chat, DcMsg.DC_MSG_FILE, "notes.txt");
    File xdc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poll.xdc");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xdc))) {
      zip.putNextEntry(new ZipEntry("index.html"));
    }
    DcMsg app = new DcMsg(dc, DcMsg.DC_MSG_WEBXDC);
    app.setFileAndDeduplicate(xdc.getPath(), "poll.xdc", "application/webxdc+zip");
    int poll = dc.sendMsg(chat, app);
    ConversationActivity activity = open(chat);

    tap(activity, picture, R.id.image_view);
    Intent preview = shadowOf(activity).getNextStartedActivity();
    assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
    assertEquals(picture, preview.getIntExtra("dc_msg_id", 0));
    tap(activity, notes, R.id.document_view);
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("application/octet-stream", view.getType());
    tap(activity, poll, R.id.webxdc_view);
    assertEquals(poll, shadowOf(activity).getNextStartedActivity().getIntExtra("msg_id", 0));
  }

  private static int lastShown(RecyclerView list) {
    return ((LinearLayoutManager) laidOut(list, 600).getLayoutManager()).findLastVisibleItemPosition();
  }

  @Test
  public void sendingReloadsAndScrollsToTheNewest() {
    DcContext dc = dc();
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    for (int i = 0; i < 30; i++) {
      DcMsg msg = new DcMsg(dc, DcMsg.DC_MSG_TEXT);
      msg.setText("line " + i);
      dc.sendMsg(chat, msg);
    }
    ConversationActivity activity = open(chat);
    RecyclerView list = activity.findViewById(R.id.conversation_list);
    await(() -> list.getAdapter().getItemCount() == 30);
    list.scrollToPosition(0);
    assertTrue(lastShown(list) < 29);
    EditText input = activity.findViewById(R.id.embedded_text_editor);
    input.setText("   ");
    click(activity.findViewById(R.id.send_button));
    assertEquals("blank text is not sent", 30, dc.getChatMsgs(chat, 0, 0).length);
    input.setText("see you");
    click(activity.findViewById(R.id.send_button));
    await(() -> list.getAdapter().getItemCount() == 31);
    await(() -> lastShown(list) == 30);
  }
}
