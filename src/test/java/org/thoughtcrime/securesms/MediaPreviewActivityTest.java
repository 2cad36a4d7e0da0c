package org.thoughtcrime.securesms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.b44t.messenger.*;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;
import app.ui.MediaPreviewAdapter;
import org.thoughtcrime.securesms.components.MediaView;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.Ui.*;

/** The gallery grid opens the preview pager at the tapped picture; pages swipe; pinch zooms up to the cap. */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewActivityTest {
  static int send(DcContext dc, int chatId, int type, String name) throws IOException {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
      out.write(name.getBytes());
    }
    DcMsg msg = new DcMsg(dc, type);
    msg.setFileAndDeduplicate(file.getPath(), name, type == DcMsg.DC_MSG_IMAGE ? "image/png" : "application/octet-stream");
    return dc.sendMsg(chatId, msg);
  }

  static RecyclerView grid(AllMediaActivity activity) {
    ShadowLooper.idleMainLooper();
    return (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.all_media_gallery).getView();
  }

  private static void pinch(MediaView view, long down, int action, float span) {
    PointerProperties[] props = {new PointerProperties(), new PointerProperties()};
    PointerCoords[] coords = {new PointerCoords(), new PointerCoords()};
    props[1].id = 1;
    coords[0].x = 200 - span / 2;
    coords[1].x = 200 + span / 2;
    ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
    view.imageView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
        action == ACTION_DOWN ? 1 : 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
  }

  private static void pinchOut(MediaView view) {
    long down = SystemClock.uptimeMillis();
    pinch(view, down, ACTION_DOWN, 300);
    pinch(view, down, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 300);
    for (int span = 330; span <= 600; span += 30) pinch(view, down, ACTION_MOVE, span);
    pinch(view, down, ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT), 600);
  }

  @Test
  public void galleryOpensPagerThatSwipesAndZooms() throws Exception {
    DcContext dc = dc();
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int first = send(dc, chat, DcMsg.DC_MSG_IMAGE, "first.png");
    int second = send(dc, chat, DcMsg.DC_MSG_IMAGE, "second.png");
    send(dc, chat, DcMsg.DC_MSG_FILE, "notes.txt");

    AllMediaActivity gallery = Robolectric.buildActivity(AllMediaActivity.class, new Intent().putExtra("chat_id", chat)).setup().get();
    gallery.tabLayout.getTabAt(1).select();
    assertEquals("notes.txt", ((ListView) gallery.findViewById(R.id.all_media_list)).getAdapter().getItem(0));
    gallery.tabLayout.getTabAt(0).select();
    assertEquals(2, grid(gallery).getAdapter().getItemCount());
    at(grid(gallery), 1).performClick();
    Intent open = shadowOf(gallery).getNextStartedActivity();
    assertEquals(second, open.getIntExtra("dc_msg_id", 0));

    MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, open).setup().get();
    ShadowLooper.idleMainLooper();
    ViewPager pager = preview.findViewById(R.id.media_pager);
    MediaPreviewAdapter adapter = (MediaPreviewAdapter) pager.getAdapter();
    assertEquals(2, adapter.getCount());
    assertEquals(second, adapter.createPage(pager.getCurrentItem()).msgId);
    pager.setCurrentItem(0, false);
    ShadowLooper.idleMainLooper();
    assertEquals(first, adapter.createPage(pager.getCurrentItem()).msgId);

    MediaView page = (MediaView) adapter.activeViews.get(0);
    assertNotNull(page.imageView.getDrawable());
    pinchOut(page);
    assertTrue("pinching out zooms in", page.zoom.getScale() > 1.2f);
    for (int i = 0; i < 4; i++) pinchOut(page);
    assertTrue("zoom stops near the cap", page.zoom.getScale() < page.zoom.maxScale * 1.2f);
    click(preview.findViewById(R.id.media_preview_close));
    assertTrue(preview.isFinishing());
  }
}
