package app.data;

import android.view.View;
import android.view.ViewGroup;

import graphics.EdgeInsets;
import viewcompat.AppState;
import viewcompat.InsetsListener;
import org.thoughtcrime.securesms.R;

/**
 * Adds the insets of the given type mask to the view's bottom margin (and to its side margins
 * when includeStartEnd), on top of the base margins saved in its tags.
 */
public final class MarginInsetsListener implements InsetsListener {
    public final int typeMask;
    public final boolean includeStartEnd;

    public MarginInsetsListener(int typeMask, boolean includeStartEnd) {
        this.typeMask = typeMask;
        this.includeStartEnd = includeStartEnd;
    }

    @Override
    public AppState onApplyWindowInsets(View view, AppState insets) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            EdgeInsets edges = insets.impl.getInsets(typeMask);
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.leftMargin = base(view, R.id.tag_initial_margin_left) + (includeStartEnd ? edges.left : 0);
            margins.rightMargin = base(view, R.id.tag_initial_margin_right) + (includeStartEnd ? edges.right : 0);
            margins.bottomMargin = base(view, R.id.tag_initial_margin_bottom) + edges.bottom;
            view.setLayoutParams(margins);
        }
        return insets;
    }

    private static int base(View view, int tag) {
        Object value = view.getTag(tag);
        return value instanceof Integer ? (Integer) value : 0;
    }
}
