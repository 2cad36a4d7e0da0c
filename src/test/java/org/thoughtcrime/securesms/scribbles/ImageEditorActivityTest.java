/*
 * Drives the image editor on a generated 300x200 picture, red on the left half and blue on the
 * right. Robolectric's native graphics render strokes and blurs for real, so the returned file can
 * be checked pixel by pixel. Tools are reached by the visible text of their buttons, and touches
 * go straight to the editor's image view. The model is read through the active transform's item,
 * whose children are what was added. Images load asynchronously, so frame redraws until they are
 * in. Stickers come from the real picker activity, whose result is handed back by hand.
 */
package org.thoughtcrime.securesms.scribbles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.thoughtcrime.securesms.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.imageeditor.ImageEditorFragment;
import app.imageeditor.ImageRecord;
import app.imageeditor.StickerPagerAdapter;
import editing.ItemContent;
import imagezoom.SelectionItem;
import overlay.ColoredStroke;
import overlay.TextContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image editor's tools on a picked image, kept across recreation and returned on done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorActivityTest {
  /**
   * Set by open, and every helper reads the editor through it, so open must run first in each
   * test.
   */
  private ActivityController<ImageEditorActivity> controller;

  private ImageEditorFragment editor() {
    return (ImageEditorFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
  }

  /** The shown button with this text. */
  private static View find(View view, String text) {
    // Only shown, clickable TextViews count, so a hidden button with the same label is skipped.
    // The search is depth-first and returns the first match.
    if (view.isShown() && view instanceof TextView && view.hasOnClickListeners() && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private void tap(int label) {
    View button = find(editor().requireView(), controller.get().getString(label));
    // Fails with the label's text as its message when no shown button carries it.
    assertNotNull(controller.get().getString(label), button);
    button.performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Draws a frame and waits until the images it asked for are loaded. */
  private void frame() throws InterruptedException {
    View root = editor().requireView();
    for (int i = 0; i < 100; i++) {
      // Each round renders the whole root view into an off-screen bitmap of its size, then idles
      // the looper so load callbacks can run.
      root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
      ShadowLooper.idleMainLooper();
      boolean loading = false;
      for (SelectionItem item : items()) {
        loading |= item.content instanceof ImageRecord && ((ImageRecord) item.content).bitmap == null;
      }
      // Finished when no ImageRecord child still lacks its bitmap and the picture's own bitmap is
      // present. After 100 rounds with 20 ms sleeps the method returns anyway, and the caller's
      // assertions see whatever has loaded.
      if (!loading && image().content != null && ((ImageRecord) image().content).bitmap != null) {
        return;
      }
      Thread.sleep(20);
    }
  }

  /** A finger from one point of the editor view to another. */
  private void swipe(float x1, float y1, float x2, float y2) {
    View view = editor().imageView;
    // All events share one down time. The moves come 10 ms apart at a quarter, a half, three
    // quarters and the full distance: from x 0 to 100 they land at 25, 50, 75 and 100. The up
    // follows at 50 ms.
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
    for (int i = 1; i <= 4; i++) {
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
    ShadowLooper.idleMainLooper();
  }

  private SelectionItem image() {
    // The active transform's item is the picture. Its children are the added strokes, texts and
    // stickers, in the order they were added.
    return editor().imageView.getModel().transforms.active();
  }

  private ArrayList<SelectionItem> items() {
    return image().children;
  }

  private ItemContent content(int index) {
    return items().get(index).content;
  }

  /** Opens the picker from the editor, taps the first sticker of the given page, hands the result back. */
  private void pickSticker(int page, boolean cancel) {
    tap(R.string.image_editor_sticker);
    ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
    assertEquals(StickerSelectActivity.class.getName(), request.intent.getComponent().getClassName());
    StickerSelectActivity picker = Robolectric.buildActivity(StickerSelectActivity.class, request.intent).setup().get();
    if (cancel) {
      // A cancel is a back press in the picker. In both branches the picker's result code and
      // intent are then handed to the editor.
      picker.onBackPressed();
    } else {
      ViewPager pager = picker.findViewById(R.id.sticker_pager);
      // Jumps to the page without smooth scrolling, then idles so the page is shown.
      pager.setCurrentItem(page, false);
      ShadowLooper.idleMainLooper();
      TabLayout tabs = picker.findViewById(R.id.sticker_tabs);
      assertEquals(5, tabs.getTabCount());
      RecyclerView grid = (RecyclerView) ((StickerPagerAdapter) pager.getAdapter()).getItem(page).requireView();
      // Clicks the first child of the page's sticker grid.
      grid.getChildAt(0).performClick();
    }
    assertTrue(picker.isFinishing());
    ShadowActivity shadowPicker = shadowOf(picker);
    // Robolectric does not route the finished picker's result to its caller, so the code and
    // intent are delivered to the editor by hand.
    shadowOf(controller.get()).receiveResult(request.intent, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
    ShadowLooper.idleMainLooper();
  }

  /** The swatch of the given colour in the HUD's colour row. */
  private View swatch(int color) {
    ViewGroup hud = editor().hud;
    // The colour row is the first child of the HUD's third child. A swatch matches when its
    // GradientDrawable background has that colour as default, and null is returned when none does.
    ViewGroup row = (ViewGroup) ((ViewGroup) hud.getChildAt(2)).getChildAt(0);
    for (int i = 0; i < row.getChildCount(); i++) {
      GradientDrawable dot = (GradientDrawable) row.getChildAt(i).getBackground();
      if (dot.getColor().getDefaultColor() == color) {
        return row.getChildAt(i);
      }
    }
    return null;
  }

  /** A 300x200 picture, red on the left half, blue on the right. */
  private static Uri picture(Activity activity) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    // Blue fills the bitmap first, then red is drawn through a clip of x 0 to 150, so columns 0 to
    // 149 are red and 150 to 299 blue.
    bitmap.eraseColor(Color.BLUE);
    Canvas left = new Canvas(bitmap);
    left.clipRect(0, 0, 150, 200);
    left.drawColor(Color.RED);
    File file = new File(activity.getCacheDir(), "picked.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return Uri.fromFile(file);
  }

  private void open(boolean cropOnly) throws Exception {
    // This Activity is only built, not set up. It serves as the context for the intent and
    // supplies the cache folder for the picture.
    Activity any = Robolectric.buildActivity(Activity.class).get();
    Intent intent = new Intent(any, ImageEditorActivity.class).setData(picture(any)).putExtra(ImageEditorActivity.EXTRA_CROP_ONLY, cropOnly);
    controller = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup();
    frame();
  }

  /** Taps done and reads the image the editor returns. */
  private Bitmap finish() throws Exception {
    tap(R.string.done);
    // Done must finish the editor with RESULT_OK, with the edited image's file URI as the result
    // data.
    assertTrue(controller.get().isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    try (FileInputStream in = new FileInputStream(shadowOf(controller.get()).getResultIntent().getData().getPath())) {
      return BitmapFactory.decodeStream(in);
    }
  }

  /** The point of the editor view that shows this pixel of the 300x200 picture, fitted in the view. */
  private float[] shownAt(float x, float y) {
    View view = editor().imageView;
    // Fit-centre mapping. For a view of 1080 x 1200 the scale is min(3.6, 6) = 3.6, so the picture
    // fills 1080 x 720 with 240 px above it, and pixel (60, 50) lands at (216, 420).
    float scale = Math.min(view.getWidth() / 300f, view.getHeight() / 200f);
    return new float[] {(view.getWidth() - 300 * scale) / 2 + x * scale, (view.getHeight() - 200 * scale) / 2 + y * scale};
  }

  private boolean shown(int label) {
    return find(editor().requireView(), controller.get().getString(label)) != null;
  }

  @Test
  public void drawsAddsTextAndStickersUndoesCropsAndReturnsTheImage() throws Exception {
    open(false);
    View view = editor().imageView;
    float cx = view.getWidth() / 2f;
    float cy = view.getHeight() / 2f;

    tap(R.string.image_editor_draw);
    // The swatch is picked after entering draw mode. The highlighter below reuses that colour at
    // half alpha and three times the width, as the asserts on the second item show.
    swatch(0xFF1E88E5).performClick();
    swipe(cx - 60, cy - 20, cx + 60, cy - 20);
    tap(R.string.done);
    tap(R.string.image_editor_highlight);
    swipe(cx - 60, cy + 20, cx + 60, cy + 20);
    tap(R.string.done);
    tap(R.string.image_editor_blur);
    // The blur stroke becomes the third item, a ColoredStroke with its blur flag set.
    swipe(cx - 60, cy, cx - 20, cy);
    tap(R.string.done);
    assertEquals(3, items().size());
    ColoredStroke draw = (ColoredStroke) content(0);
    ColoredStroke highlight = (ColoredStroke) content(1);
    assertEquals(0xFF1E88E5, draw.color);
    assertEquals(0x801E88E5, highlight.color);
    assertEquals(3 * draw.strokeWidth, highlight.strokeWidth, 0.01f);
    assertTrue(((ColoredStroke) content(2)).blur);

    tap(R.string.image_editor_text);
    // Text goes in through the image view's text entry, and the swatch picked while typing colours
    // it.
    editor().imageView.textEntry.setText("Hello");
    swatch(0xFFFDD835).performClick();
    TextContent text = (TextContent) content(3);
    assertEquals("Hello", text.getText());
    assertEquals(0xFFFDD835, text.getColor());
    tap(R.string.done);

    // A closed picker adds nothing and leaves the sticker mode.
    pickSticker(0, true);
    assertEquals(4, items().size());
    assertTrue(shown(R.string.image_editor_sticker));

    // Page 0's first sticker is loaded by frame, then dragged 100 px left of the centre. Page 3's
    // sticker follows as the sixth item.
    pickSticker(0, false);
    frame();
    SelectionItem first = items().get(4);
    assertEquals("file:///android_asset/stickers/emoticons/green_square.png", ((ImageRecord) first.content).uri.toString());
    swipe(cx, cy, cx - 100, cy);
    tap(R.string.done);
    pickSticker(3, false);
    frame();
    assertEquals(6, items().size());
    assertEquals("file:///android_asset/stickers/food/red_circle.png", ((ImageRecord) content(5)).uri.toString());

    // Tapping the moved sticker selects it, delete removes it alone.
    tap(R.string.done);
    // A swipe of zero length at the sticker's new place acts as a tap, which selects that sticker.
    swipe(cx - 100, cy, cx - 100, cy);
    assertEquals(first, editor().currentSticker);
    tap(R.string.delete);
    assertFalse(items().contains(first));
    assertEquals(5, items().size());
    tap(R.string.image_editor_undo);
    assertEquals(6, items().size());
    // Undo puts the deleted sticker back at its old index with its old id.
    assertEquals(first.id, items().get(4).id);

    tap(R.string.image_editor_crop);
    assertTrue(editor().imageView.getModel().isTransforming());
    tap(R.string.image_editor_rotate_left);
    tap(R.string.image_editor_flip);
    float[] m = new float[9];
    editor().imageView.getModel().transforms.rotation.matrix.getValues(m);
    // After a quarter turn and a flip, m[0] is 0 and |m[1]| is 1, so the rotation matrix swaps the
    // axes whatever sign the flip leaves.
    assertEquals(0f, m[0], 0.001f);
    assertEquals(1f, Math.abs(m[1]), 0.001f);
    tap(R.string.done);
    assertFalse(editor().imageView.getModel().isTransforming());

    // Recreation must bring back the items, the text and the rotation, so frame runs again for the
    // reloaded images.
    controller.recreate();
    ShadowLooper.idleMainLooper();
    frame();
    assertEquals(6, items().size());
    assertEquals("Hello", ((TextContent) content(3)).getText());
    float[] restored = new float[9];
    editor().imageView.getModel().transforms.rotation.matrix.getValues(restored);
    assertEquals(m[1], restored[1], 0.001f);

    // Turned a quarter, the 300x200 picture comes back 200x300.
    Bitmap edited = finish();
    assertEquals(200, edited.getWidth());
    assertEquals(300, edited.getHeight());
    boolean blue = false;
    boolean green = false;
    for (int x = 0; x < edited.getWidth(); x++) {
      for (int y = 0; y < edited.getHeight(); y++) {
        // Neither colour searched for is the picture's pure red or pure blue.
        blue |= edited.getPixel(x, y) == 0xFF1E88E5;
        green |= edited.getPixel(x, y) == 0xFF43A047;
      }
    }
    assertTrue(blue);
    assertTrue(green);
  }

  @Test
  public void theFinishedImageIsThePictureAtItsOwnSizeWithTheStrokeWhereItWasDrawn() throws Exception {
    open(false);
    tap(R.string.image_editor_draw);
    swatch(0xFF1E88E5).performClick();
    // Picture pixels (60, 50) and (240, 50) are mapped to view points, so the stroke runs along
    // picture row 50 from x 60 to 240.
    float[] from = shownAt(60, 50);
    float[] to = shownAt(240, 50);
    swipe(from[0], from[1], to[0], to[1]);
    tap(R.string.done);
    Bitmap edited = finish();
    assertEquals(300, edited.getWidth());
    assertEquals(200, edited.getHeight());
    // Columns 100 and 200 on row 50 lie on the stroke. The checks on rows 150 and 20 are off it
    // and must keep the picture's red and blue, both different from the stroke's colour.
    assertEquals(0xFF1E88E5, edited.getPixel(100, 50));
    assertEquals(0xFF1E88E5, edited.getPixel(200, 50));
    assertEquals(Color.RED, edited.getPixel(100, 150));
    assertEquals(Color.BLUE, edited.getPixel(200, 20));
  }

  @Test
  public void aStrokeWithACornerRunsThroughTheCorner() throws Exception {
    open(false);
    tap(R.string.image_editor_draw);
    swatch(0xFF1E88E5).performClick();
    View view = editor().imageView;
    float[] a = shownAt(60, 50);
    float[] b = shownAt(240, 50);
    float[] c = shownAt(240, 150);
    long t = SystemClock.uptimeMillis();
    // Down at a, moves to b and c, up at c. The corner b is a raw touch point, and the returned
    // pixel there must have the stroke's colour.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, c[0], c[1], 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, c[0], c[1], 0));
    tap(R.string.done);
    Bitmap edited = finish();
    assertEquals(0xFF1E88E5, edited.getPixel(240, 50));
  }

  @Test
  public void blurPaintsThePictureUnderTheStrokeBlurred() throws Exception {
    open(false);
    tap(R.string.image_editor_blur);
    float[] from = shownAt(60, 100);
    float[] to = shownAt(240, 100);
    swipe(from[0], from[1], to[0], to[1]);
    tap(R.string.done);
    Bitmap edited = finish();
    // Across the edge the red and blue halves run into each other; no grey, no green.
    int edge = edited.getPixel(150, 100);
    assertTrue(Integer.toHexString(edge), Color.red(edge) > 60 && Color.blue(edge) > 60 && Color.green(edge) < 20);
    // Away from the edge the blurred stroke keeps the picture's color beneath it.
    int left = edited.getPixel(80, 100);
    int right = edited.getPixel(220, 100);
    assertTrue(Integer.toHexString(left), Color.red(left) > 200 && Color.blue(left) < 40);
    assertTrue(Integer.toHexString(right), Color.blue(right) > 200 && Color.red(right) < 40);
    // Off the stroke the picture is untouched.
    assertEquals(Color.RED, edited.getPixel(145, 20));
    assertEquals(Color.BLUE, edited.getPixel(155, 20));
  }

  @Test
  public void cropOnlyOpensInCropModeWithALockedAspectAgainAfterRecreation() throws Exception {
    open(true);
    assertTrue(editor().imageView.getModel().isTransforming());
    assertTrue(shown(R.string.image_editor_rotate_left));
    assertFalse(shown(R.string.image_editor_draw));
    // The flag bit tested as has(1) on opening must come back in the saved flags after recreation.
    assertTrue(editor().imageView.getModel().transforms.crop.flags.has(1));
    controller.recreate();
    frame();
    assertTrue(editor().imageView.getModel().isTransforming());
    assertTrue(shown(R.string.image_editor_flip));
    assertEquals(1, editor().imageView.getModel().transforms.crop.flags.saved & 1);
    // The square crop of the 300x200 picture comes back at its size.
    tap(R.string.done);
    Bitmap cropped = finish();
    assertEquals(200, cropped.getWidth());
    assertEquals(200, cropped.getHeight());
    // The border between red and blue must fall between crop columns 40 and 160.
    assertEquals(Color.RED, cropped.getPixel(40, 100));
    assertEquals(Color.BLUE, cropped.getPixel(160, 100));
  }

  @Test
  public void undoShowsOnlyWhileItsModeHasAnEarlierState() throws Exception {
    open(false);
    // The undo button is absent before any change.
    assertFalse(shown(R.string.image_editor_undo));
    View view = editor().imageView;
    tap(R.string.image_editor_draw);
    swipe(view.getWidth() / 2f - 50, view.getHeight() / 2f, view.getWidth() / 2f + 50, view.getHeight() / 2f);
    tap(R.string.done);
    assertTrue(shown(R.string.image_editor_undo));

    // Undo while cropping takes back the rotation only; the drawing stays.
    tap(R.string.image_editor_crop);
    tap(R.string.image_editor_rotate_left);
    tap(R.string.image_editor_undo);
    assertTrue(editor().imageView.getModel().transforms.rotation.matrix.isIdentity());
    assertEquals(1, items().size());
    // With the rotation undone, crop mode has no earlier state, so the button is hidden again.
    assertFalse(shown(R.string.image_editor_undo));
    tap(R.string.done);
    // Back outside crop mode, undo removes the stroke and then hides itself, since nothing earlier
    // remains.
    tap(R.string.image_editor_undo);
    assertEquals(0, items().size());
    assertFalse(shown(R.string.image_editor_undo));
  }
}
