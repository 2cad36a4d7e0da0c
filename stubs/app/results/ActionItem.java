// Stand-in for the bundled media library: an event about one menu item.
package app.results;

public final class ActionItem {
    public final int itemId;

    public ActionItem(int itemId) {
        this.itemId = itemId;
    }
}
