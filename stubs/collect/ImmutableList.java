// Stand-in for the bundled media library: an immutable list; size is a field.
package collect;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.RandomAccess;

public final class ImmutableList<E> extends AbstractList<E> implements RandomAccess {
    public static final ImmutableList EMPTY = new ImmutableList(new Object[0], 0);

    private final Object[] items;
    public final int size;

    /** Copies the first count items. */
    public ImmutableList(Object[] items, int count) {
        this.items = Arrays.copyOf(items, count);
        this.size = count;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        return (E) items[index];
    }

    @Override
    public int size() {
        return size;
    }
}
