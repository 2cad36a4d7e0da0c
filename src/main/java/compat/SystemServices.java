/*
 * Looks up the input method manager and its service name through Context's lookups by class, the
 * API 23 counterparts of the name table in ServiceNames.
 */
package compat;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** System services looked up by class (API 23 and later). */
public final class SystemServices {
    public static InputMethodManager getInputMethodManager(Context context) {
        return context.getSystemService(InputMethodManager.class);
    }

    public static String getInputMethodServiceName(Context context) {
        return context.getSystemServiceName(InputMethodManager.class);
    }
}
