// Stand-in for androidx.core.view.SoftwareKeyboardControllerCompat (core 1.9+): the keyboard
// controller a window insets controller is built with.
package systembars;

import android.view.View;

/** Keyboard controller tied to one view. */
public final class SoftwareKeyboardControllerCompat {
    public final View view;

    public SoftwareKeyboardControllerCompat(View view) {
        this.view = view;
    }
}
