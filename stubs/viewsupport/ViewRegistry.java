// Stand-in for the view-compat helper's per-view map; the same map as viewcompat.ViewHelper.viewTags.
package viewsupport;

import android.view.View;
import java.util.WeakHashMap;
import viewcompat.ViewHelper;

public final class ViewRegistry {
    public static final WeakHashMap<View, Object> viewMap = ViewHelper.viewTags;

    private ViewRegistry() {
    }
}
