package menus;

import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;

/** Shows as many visible menu items as action buttons as fit the width (48 dp each), the rest in the overflow. */
public final class MenuUtil {
    private MenuUtil() {
    }

    public static void fitToWidth(int widthPx, Menu menu) {
        int slots = (int) (widthPx / (48 * Resources.getSystem().getDisplayMetrics().density));
        int visible = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) visible++;
        }
        // One slot goes to the overflow button when not all fit.
        int shown = visible <= slots ? visible : Math.max(0, slots - 1);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            item.setShowAsAction(shown-- > 0 ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }
}
