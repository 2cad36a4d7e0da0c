/*
 * Handles the keyboard's editor action for one of two targets, chosen by kind. Kind 0 submits the
 * app-lock password on the lock activity, and any other value treats the target as a search
 * toolbar. The target is cast to the matching type, so kind and target must agree or the cast
 * throws ClassCastException.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.thoughtcrime.securesms.AAMailAppLockActivity;
import org.thoughtcrime.securesms.components.SearchToolbar;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
  public final int kind;
  public final KeyEvent.Callback target;
  public EditorActionHandler(final KeyEvent.Callback target, final int kind) {
    this.kind = kind;
    this.target = target;
  }
  @Override
  public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
    boolean handled = true;
    switch (kind) {
      case 0: {
        ((AAMailAppLockActivity) target).submitPassword();
        // Consumes every editor action, whatever the actionId is.
        return true;
      }
      default: {
        final SearchToolbar searchToolbar = (SearchToolbar) target;
        // Done clears focus and hides the keyboard.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          searchToolbar.searchText.clearFocus();
          final InputMethodManager inputMethodManager = (InputMethodManager) searchToolbar.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchToolbar.searchText.getWindowToken(), 0);
          }
        } else {
          // Other actions are reported as unhandled, so the system applies its default behavior.
          handled = false;
        }
      }
    }
    return handled;
  }
}
