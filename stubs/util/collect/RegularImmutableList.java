// Stand-in for the bundled media library: immutable list backed by an array.
package util.collect;

import java.util.Arrays;

public final class RegularImmutableList<E> extends ImmutableList<E> {
    /** The empty list. */
    public static final RegularImmutableList EMPTY = new RegularImmutableList(new Object[0]);

    private final Object[] items;

    public RegularImmutableList(Object[] items) {
        this.items = Arrays.copyOf(items, items.length);
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
