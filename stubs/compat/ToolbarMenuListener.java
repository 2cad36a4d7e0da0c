// Stand-in for AppCompat's ToolbarActionBar menu clicker: toolbar items go to the window callback.
package compat;

import android.view.Window;

import widgets.MenuCallbackHolder;

/** The toolbar's item click listener of an activity whose action bar is a toolbar. */
public final class ToolbarMenuListener implements MenuCallbackHolder {
    /** The toolbar action bar, holding the activity's window callback. */
    public static final class Delegate {
        public final Window.Callback windowCallback;

        public Delegate(Window.Callback windowCallback) {
            this.windowCallback = windowCallback;
        }
    }

    public final Delegate delegate;

    public ToolbarMenuListener(Delegate delegate) {
        this.delegate = delegate;
    }
}
