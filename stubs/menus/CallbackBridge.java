// Stand-in for AppCompat Toolbar's internal action-menu click listener, which knows its toolbar.
package menus;

import widgets.ActionMenuHolder;

/** Reports items chosen in a toolbar's action menu view to the owning toolbar. */
public final class CallbackBridge implements ActionMenuHolder {
    public final Object owner;

    public CallbackBridge(Object owner) {
        this.owner = owner;
    }
}
