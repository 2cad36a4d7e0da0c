package popup;

import android.content.Context;
import android.widget.FrameLayout;

/** The content shown inside a popup window. */
public class PopupContentView extends FrameLayout {
    public PopupContentView(Context context) {
        super(context);
    }
}
