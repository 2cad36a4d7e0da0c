// Stand-in for AppCompat's MenuBuilder.Callback as the toolbar holds it (menu-mode change only).
package toolbars;

import app.ui.MenuBarHolder;

/** Told when the toolbar's menu is about to be shown. */
public interface MenuPresenter {
    void onPrepareMenu(MenuBarHolder menuBarHolder);
}
