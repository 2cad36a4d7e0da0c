// Stand-in for the fragment library's menu provider of a FragmentActivity: the fragments' options menus.
package fragments;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.MenuBarHolder;

/** A menu provider backed by a fragment manager: its fragments with a visible menu take part. */
public final class MenuItemListener {
    /** Dispatches menu calls to the manager's fragments. */
    public static final class Manager {
        public final FragmentManager fragments;

        public Manager(FragmentManager fragments) {
            this.fragments = fragments;
        }

        /** True when one fragment handled the item. */
        public boolean dispatchItemSelected(MenuItem item) {
            for (Fragment fragment : fragments.getFragments()) {
                if (fragment.isMenuVisible() && fragment.onOptionsItemSelected(item)) return true;
            }
            return false;
        }

        public void dispatchPrepareMenu(MenuBarHolder menuBarHolder) {
            for (Fragment fragment : fragments.getFragments()) {
                if (fragment.isMenuVisible()) fragment.onPrepareOptionsMenu(menuBarHolder.menu);
            }
        }
    }

    public final Manager manager;

    public MenuItemListener(Manager manager) {
        this.manager = manager;
    }
}
