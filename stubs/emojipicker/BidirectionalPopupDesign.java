// Stand-in for the emoji picker's bidirectional variant popup (internal in the served picker): Y the row whose
// first child is the direction toggle, a0 whether variants run the other way, c the context; w1 orders the
// variants, j1 counts the row's children, Y0 adds the variant views.
package emojipicker;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BidirectionalPopupDesign {
    public final Context c;
    public final ViewGroup Y;
    public final List<String> variants;
    public boolean a0;
    private final List<String> ordered = new ArrayList<>();

    public BidirectionalPopupDesign(Context c, ViewGroup Y, List<String> variants) {
        this.c = c;
        this.Y = Y;
        this.variants = variants;
        AppCompatImageView toggle = new AppCompatImageView(c);
        toggle.setOnClickListener(new ui.click.ClickDispatcher(18, this, toggle));
        Y.addView(toggle);
        w1();
        Y0();
    }

    public void w1() {
        ordered.clear();
        ordered.addAll(variants);
        if (a0) Collections.reverse(ordered);
    }

    public int j1() {
        return Y.getChildCount();
    }

    public void Y0() {
        for (String emoji : ordered) {
            TextView view = new TextView(c);
            view.setText(emoji);
            Y.addView(view);
        }
    }
}
