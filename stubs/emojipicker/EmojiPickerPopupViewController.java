// Stand-in for the emoji picker's variant popup controller (internal in the served picker): c the popup window.
package emojipicker;

import android.view.View;
import android.widget.PopupWindow;

public final class EmojiPickerPopupViewController {
    public final PopupWindow c;

    public EmojiPickerPopupViewController(View content) {
        c = new PopupWindow(content, -2, -2, true);
    }

    public void show(View anchor) {
        c.showAsDropDown(anchor);
    }
}
