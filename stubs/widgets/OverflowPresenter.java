// Stand-in for AppCompat's ActionMenuPresenter, as the toolbar's menu callback asks it.
package widgets;

/** Presents a menu's items; tells whether its overflow popup is open. */
public interface OverflowPresenter {
    boolean isOverflowShowing();
}
