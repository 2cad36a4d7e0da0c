package app.ui;

import android.view.Menu;

/** A menu being shown in a bar (toolbar, action menu view or popup), passed to its callbacks. */
public final class MenuBarHolder {
    public final Menu menu;

    public MenuBarHolder(Menu menu) {
        this.menu = menu;
    }
}
