// Stand-in for the bundled media library: a list of items stored under one Bundle key.
package media;

public final class ItemSnapshot {
    public static final String KEY_ITEMS = "items";

    public final collect.ArrayItemList items;

    public ItemSnapshot(collect.ArrayItemList items) {
        this.items = items;
    }
}
