// Stand-in for the bundled media library: an immutable list.
package app.collect;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.RandomAccess;

public final class ImmutableList<E> extends AbstractList<E> implements RandomAccess {
    public static final ImmutableList EMPTY = new ImmutableList(new Object[0]);

    private final Object[] items;

    public ImmutableList(Object[] items) {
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
