package app.backup;

import android.view.View;

import graphics.EdgeInsets;
import viewcompat.AppState;
import viewcompat.InsetsListener;
import org.thoughtcrime.securesms.R;

/**
 * Pads a view by the system bar insets on the chosen edges, on top of the base padding saved in
 * its tags. ignoreNavigation leaves the navigation bar out; exposureFriendly also keeps the bottom
 * edge clear of the keyboard.
 */
public final class PaddingInsetsListener implements InsetsListener {
    public final boolean top;
    public final boolean horizontal;
    public final boolean bottom;
    public final boolean ignoreNavigation;
    public final boolean exposureFriendly;

    public PaddingInsetsListener(boolean top, boolean horizontal, boolean bottom, boolean ignoreNavigation, boolean exposureFriendly) {
        this.top = top;
        this.horizontal = horizontal;
        this.bottom = bottom;
        this.ignoreNavigation = ignoreNavigation;
        this.exposureFriendly = exposureFriendly;
    }

    @Override
    public AppState onApplyWindowInsets(View view, AppState insets) {
        // Status bars (1) and display cutout (128), plus navigation bars (2) unless ignored.
        EdgeInsets bars = insets.impl.getInsets(ignoreNavigation ? 1 | 128 : 1 | 2 | 128);
        int bottomInset = bars.bottom;
        if (exposureFriendly) {
            bottomInset = Math.max(bottomInset, insets.impl.getInsets(8).bottom);
        }
        view.setPadding(base(view, R.id.tag_initial_padding_left) + (horizontal ? bars.left : 0),
                base(view, R.id.tag_initial_padding_top) + (top ? bars.top : 0),
                base(view, R.id.tag_initial_padding_right) + (horizontal ? bars.right : 0),
                base(view, R.id.tag_initial_padding_bottom) + (bottom ? bottomInset : 0));
        return insets;
    }

    private static int base(View view, int tag) {
        Object value = view.getTag(tag);
        return value instanceof Integer ? (Integer) value : 0;
    }
}
