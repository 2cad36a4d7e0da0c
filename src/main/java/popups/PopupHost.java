package popups;

import android.widget.PopupWindow;

/** Something that shows one popup at a time and forgets it when it closes. */
public class PopupHost {
    public PopupWindow popupWindow;
}
