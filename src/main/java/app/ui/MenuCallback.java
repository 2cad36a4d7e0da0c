package app.ui;

import android.view.MenuItem;

/** Callbacks of a menu bar: an item was chosen, or the menu is about to be shown. */
public interface MenuCallback {
    boolean onMenuAction(MenuBarHolder menuBarHolder, MenuItem item);

    void onPrepareMenu(MenuBarHolder menuBarHolder);
}
