package compat;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

/** Service names by manager class, for API levels without lookup by class. */
public final class ServiceNames {
    public static final HashMap<Class<?>, String> SERVICES = new HashMap<>();

    static {
        SERVICES.put(InputMethodManager.class, Context.INPUT_METHOD_SERVICE);
    }
}
