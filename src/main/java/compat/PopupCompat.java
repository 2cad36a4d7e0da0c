package compat;

import android.os.Build;
import android.widget.PopupWindow;

/** Popup window settings that only newer platforms have. */
public final class PopupCompat {
    private PopupCompat() {
    }

    /** From API 29: touches outside the popup go to the window behind it instead of closing it. */
    public static void applyPlatformFlags(PopupWindow window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setTouchModal(false);
        }
    }
}
