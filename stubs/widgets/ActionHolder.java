// Stand-in for AppCompat's PopupMenu internals: the popup's item click listener.
package widgets;

import app.ui.MenuTarget;

/** A popup menu and the target its chosen items go to. */
public final class ActionHolder {
    public MenuTarget itemClickListener;
}
