// Stand-in for the parts of AppCompat's Toolbar (as newer than the build's 1.1.0) that its menu
// callbacks reach into: menu view, menu host providers, item click listener, outer menu callback.
package widgets;

import android.content.Context;
import android.util.AttributeSet;

import fragments.MenuItemListener;

import java.util.concurrent.CopyOnWriteArrayList;

import toolbars.MenuPresenter;

public class Toolbar extends androidx.appcompat.widget.Toolbar {
    /** The menu host: providers (e.g. the fragments' menus) asked before the toolbar's listener. */
    public static final class MenuHost {
        public final CopyOnWriteArrayList<MenuItemListener> menuProviders = new CopyOnWriteArrayList<>();
    }

    /** Menu view. */
    public ActionMenuView a;
    /** Menu host. */
    public final MenuHost C0 = new MenuHost();
    /** Item click listener. */
    public MenuCallbackHolder E0;
    /** Outer menu callback. */
    public MenuPresenter K0;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
