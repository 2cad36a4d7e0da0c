// Stand-in for the bundled media library: immutable list backed by an array.
package j5;

import java.util.Arrays;

public final class a0_2<E> extends I_2<E> {
    /** The empty list. */
    public static final a0_2 X = new a0_2(new Object[0]);

    private final Object[] items;

    public a0_2(Object[] items) {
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
