// Stand-in for the bundled media library: an immutable list.
package collect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ItemList implements ItemCollection, Iterable<Object> {
    final Object[] items;

    ItemList(Object[] items) {
        this.items = items;
    }

    /** An immutable copy of the items, in order. */
    public static ItemList copyOf(Iterable<?> items) {
        List<Object> copy = new ArrayList<>();
        for (Object item : items) {
            copy.add(item);
        }
        return new ArrayItemList(copy.toArray());
    }

    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] toArray(T[] target) {
        T[] result = target.length >= items.length ? target : Arrays.copyOf(target, items.length);
        System.arraycopy(items, 0, result, 0, items.length);
        return result;
    }

    @Override
    public Iterator<Object> iterator() {
        return Arrays.asList(items).iterator();
    }

    /** Iterates from index. */
    public ItemIterator listIterator(int index) {
        return new ItemIterator() {
            int next = index;

            @Override
            public boolean hasNext() {
                return next < items.length;
            }

            @Override
            public Object next() {
                return items[next++];
            }
        };
    }
}
