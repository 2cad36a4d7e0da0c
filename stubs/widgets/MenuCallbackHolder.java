// Stand-in for AppCompat's Toolbar.OnMenuItemClickListener (field reached from outside).
package widgets;

/** The toolbar's own item click listener. */
public interface MenuCallbackHolder {
}
