// Stand-in for the bundled media library: an immutable list backed by an array; size is a field.
package collect;

public final class ArrayItemList extends ItemList {
    public static final ArrayItemList EMPTY = new ArrayItemList(new Object[0]);

    public final int size;

    public ArrayItemList(Object[] items) {
        super(items);
        this.size = items.length;
    }
}
