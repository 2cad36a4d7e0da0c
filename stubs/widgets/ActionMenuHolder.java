// Stand-in for AppCompat's ActionMenuView.OnMenuItemClickListener (field reached from outside).
package widgets;

/** The click listener an action menu view reports chosen items to. */
public interface ActionMenuHolder {
}
