package app.ui;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.WebxdcActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The webxdc screen's menu (TaggedAdapter kind 3) goes to the chat or asks the app to exit. */
@RunWith(RobolectricTestRunner.class)
public class TaggedAdapterTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final DcContext dc = AccountHolder.getContext(app);

  private int sendApp(int chatId, String name) throws Exception {
    File xdc = new File(app.getCacheDir(), name + ".xdc");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xdc))) {
      zip.putNextEntry(new ZipEntry("manifest.toml"));
      zip.write(("name = \"" + name + "\"\n").getBytes());
      zip.putNextEntry(new ZipEntry("index.html"));
      zip.write("<html><body>app</body></html>".getBytes());
    }
    DcMsg msg = new DcMsg(dc, DcMsg.DC_MSG_WEBXDC);
    msg.setFileAndDeduplicate(xdc.getPath(), xdc.getName(), null);
    return dc.sendMsg(chatId, msg);
  }

  /** Opens the app's screen, taps its menu button and picks the item. */
  private WebxdcActivity pick(int msgId, int itemId) {
    WebxdcActivity activity = Robolectric.buildActivity(WebxdcActivity.class,
        new Intent(app, WebxdcActivity.class).putExtra("msg_id", msgId)).setup().get();
    activity.findViewById(R.id.webxdc_menu).performClick();
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    Menu menu = popup.getMenu();
    assertEquals(app.getString(R.string.webxdc_go_to_chat), menu.findItem(1).getTitle().toString());
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(itemId));
    return activity;
  }

  @Test
  public void webxdcMenuGoesToChatOrExits() throws Exception {
    int bobChat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int poll = sendApp(bobChat, "Poll");
    int chess = sendApp(dc.createChatByContactId(dc.createContact("carol@mail.example", "Carol")), "Chess");

    // No fresh message: "go to chat" opens the app's own chat at its default place and closes the app.
    WebxdcActivity activity = pick(poll, 1);
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(bobChat, next.getIntExtra("chat_id", 0));
    assertFalse(next.hasExtra("starting_position"));
    assertTrue(activity.isFinishing());

    // With a fresh message, "go to chat" opens that message's chat at its position.
    DcMsg news = new DcMsg(dc, DcMsg.DC_MSG_TEXT);
    news.setText("Welcome");
    int newsId = dc.addDeviceMsg("welcome", news);
    activity = pick(chess, 1);
    next = shadowOf(activity).getNextStartedActivity();
    assertEquals(dc.getMsg(newsId).getChatId(), next.getIntExtra("chat_id", 0));
    assertEquals(0, next.getIntExtra("starting_position", -1));

    // "Exit" asks the page first: an app that handles the request stays, one without the hook closes.
    activity = pick(chess, 2);
    assertTrue(activity.exitRequested);
    WebView web = activity.webView;
    assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("requestExit"));
    shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"ok\"");
    assertFalse(activity.isFinishing());
    shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"no\"");
    assertTrue(activity.isFinishing());
  }
}
