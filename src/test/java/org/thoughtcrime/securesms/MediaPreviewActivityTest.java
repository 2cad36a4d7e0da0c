package org.thoughtcrime.securesms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

import accounts.AccountHolder;
import app.ui.MediaPreviewAdapter;
import org.thoughtcrime.securesms.components.MediaView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E4: a chat's media grid opens the preview pager at the tapped picture; pages swipe; pinch zooms up to the cap. */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewActivityTest {
  static int send(DcContext dc, int chatId, int type, String name, int color) throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    Bitmap bitmap = Bitmap.createBitmap(8, 8 + color % 5, Bitmap.Config.ARGB_8888);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.write(name.getBytes());
    }
    DcMsg msg = new DcMsg(dc, type);
    msg.setFileAndDeduplicate(file.getPath(), name, type == DcMsg.DC_MSG_IMAGE ? "image/png" : "application/octet-stream");
    return dc.sendMsg(chatId, msg);
  }

  private static MotionEvent pinch(int action, long down, float span) {
    MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
    props[0].id = 0;
    props[1].id = 1;
    MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
    coords[0].x = 200 - span / 2;
    coords[1].x = 200 + span / 2;
    coords[0].y = coords[1].y = 300;
    int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
    return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  private static void pinchOut(MediaView view) {
    long down = SystemClock.uptimeMillis();
    view.imageView.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, down, 300));
    view.imageView.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, 300));
    for (int span = 330; span <= 600; span += 30) {
      ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
      view.imageView.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, down, span));
    }
    view.imageView.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, 600));
  }

  /** The gallery tab's grid of thumbnails, laid out. */
  static RecyclerView grid(AllMediaActivity activity) {
    ShadowLooper.idleMainLooper();
    RecyclerView grid = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.all_media_gallery).getView();
    grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 1080, 1600);
    return grid;
  }

  @Test
  public void galleryOpensPagerThatSwipesAndZooms() throws Exception {
    DcContext dc = AccountHolder.getContext(RuntimeEnvironment.getApplication());
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int first = send(dc, chat, DcMsg.DC_MSG_IMAGE, "first.png", 1);
    int second = send(dc, chat, DcMsg.DC_MSG_IMAGE, "second.png", 2);
    send(dc, chat, DcMsg.DC_MSG_FILE, "notes.txt", 3);

    AllMediaActivity gallery = Robolectric.buildActivity(AllMediaActivity.class, new Intent().putExtra("chat_id", chat)).setup().get();
    ListView list = gallery.findViewById(R.id.all_media_list);
    gallery.tabLayout.getTabAt(1).select();
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("notes.txt", list.getAdapter().getItem(0));
    gallery.tabLayout.getTabAt(0).select();
    RecyclerView grid = grid(gallery);
    assertEquals(2, grid.getAdapter().getItemCount());
    grid.findViewHolderForAdapterPosition(1).itemView.performClick();
    Intent open = shadowOf(gallery).getNextStartedActivity();
    assertEquals(MediaPreviewActivity.class.getName(), open.getComponent().getClassName());
    assertEquals(second, open.getIntExtra("dc_msg_id", 0));

    MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, open).setup().get();
    ShadowLooper.idleMainLooper();
    ViewPager pager = preview.findViewById(R.id.media_pager);
    MediaPreviewAdapter adapter = (MediaPreviewAdapter) pager.getAdapter();
    assertEquals(2, adapter.getCount());
    assertEquals(1, pager.getCurrentItem());
    assertEquals(second, adapter.createPage(pager.getCurrentItem()).msgId);
    pager.setCurrentItem(0, false);
    ShadowLooper.idleMainLooper();
    assertEquals(first, adapter.createPage(pager.getCurrentItem()).msgId);

    MediaView page = (MediaView) adapter.activeViews.get(0);
    assertNotNull(page.imageView.getDrawable());
    assertEquals(1f, page.zoom.getScale(), 0.001f);
    pinchOut(page);
    float zoomed = page.zoom.getScale();
    assertTrue("pinching out zooms in: " + zoomed, zoomed > 1.2f);
    for (int i = 0; i < 4; i++) pinchOut(page);
    assertTrue("zoom stops near the cap: " + page.zoom.getScale(), page.zoom.getScale() < page.zoom.maxScale * 1.2f);

    preview.findViewById(R.id.media_preview_close).performClick();
    assertTrue(preview.isFinishing());
  }
}
