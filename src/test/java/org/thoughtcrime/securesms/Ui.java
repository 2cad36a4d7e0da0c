/*
 * Static helpers shared by the Robolectric screen tests. await runs the main looper and sleeps in
 * turns until a condition holds. awaitDialog, toast and configured all wait through it. The dialog
 * helpers read the latest dialog Robolectric recorded, so they only see the one opened most
 * recently. press, act and click each idle the main looper after acting, so work they posted has
 * run before the test goes on. find walks a view tree depth-first, and laidOut gives a view a
 * fixed 1080-pixel width so it can lay out without a window.
 */
package org.thoughtcrime.securesms;

import android.app.Dialog;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import com.b44t.messenger.DcContext;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import accounts.AccountHolder;

/** Shared steps of the screen tests: dialogs, views by text, waits, laid-out lists, action modes. */
final class Ui {
  /** FileProvider keeps the roots of the first test's data folder in a static cache; each test has its own. */
  static void freshFileProvider() throws ReflectiveOperationException {
    // The field is private and static, so it is looked up by name and made accessible. If it
    // cannot be found, that surfaces as the declared ReflectiveOperationException.
    java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((java.util.Map<?, ?>) cache.get(null)).clear();
  }

  static DcContext dc() {
    return AccountHolder.getContext(RuntimeEnvironment.getApplication());
  }

  /**
   * Registers the address with the test mail accounts and stores it with the shared test password.
   * It then starts configuration and blocks until the core reports isConfigured() == 1, or fails
   * once await times out.
   */
  static DcContext configured(DcContext dc, String addr) {
    app.ui.TestAccounts.register(addr, "secret-pass");
    dc.setConfig("addr", addr);
    dc.setConfig("mail_pw", "secret-pass");
    dc.configure();
    await(() -> dc.isConfigured() == 1);
    return dc;
  }

  static AlertDialog dialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  static void press(int button) {
    dialog().getButton(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  /**
   * Pre-order depth-first search: the first view of the type whose text equals the given text
   * wins, and a null text matches any view of the type. A group is checked before its children, so
   * a matching group hides matches inside it. The result is null when nothing matches.
   */
  static <T extends View> T find(View view, Class<T> type, String text) {
    if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) return type.cast(view);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type, text);
      if (found != null) return found;
    }
    return null;
  }

  static EditText edit(Dialog dialog) {
    return find(dialog.getWindow().getDecorView(), EditText.class, null);
  }

  /**
   * Runs up to 250 rounds, each idling the looper and then sleeping 20 ms, so about 5 s of sleep
   * in all. The condition is checked before every round and once more after the last round, and
   * only that final check throws.
   */
  static void await(BooleanSupplier done) {
    for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    if (!done.getAsBoolean()) throw new AssertionError("timed out");
  }

  /** Waits for a shown alert dialog holding the text. */
  static AlertDialog awaitDialog(String text) {
    await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing()
        && find(dialog().getWindow().getDecorView(), TextView.class, text) != null);
    return dialog();
  }

  static void toast(String text) {
    await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  static <T extends View> T laidOut(T view, int height) {
    // EXACTLY specs of 1080 wide and the given height, then a layout at the origin, give the view
    // that size without attaching it to a window.
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 1080, height);
    return view;
  }

  static View at(RecyclerView list, int position) {
    // The position must lie within the 4000 pixels of rows that this layout creates, since the
    // holder lookup only sees rows that were laid out.
    return laidOut(list, 4000).findViewHolderForAdapterPosition(position).itemView;
  }

  static void act(ActionMode mode, int itemId) {
    ((MenuBuilder) mode.getMenu()).performItemAction(mode.getMenu().findItem(itemId), 0);
    ShadowLooper.idleMainLooper();
  }

  static void click(View view) {
    view.performClick();
    ShadowLooper.idleMainLooper();
  }

  /** The colour that the view's background shows in its current state; 0 when clear. */
  static int shownColour(View view) {
    android.graphics.drawable.Drawable shown = view.getBackground() == null ? null : view.getBackground().getCurrent();
    if (shown instanceof android.graphics.drawable.GradientDrawable) {
      return ((android.graphics.drawable.GradientDrawable) shown).getColor().getDefaultColor();
    }
    return shown instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) shown).getColor() : 0;
  }
}
