// Stand-in for the bundled media library: an immutable list of values with value equality.
package app.collect;

import java.util.AbstractList;
import java.util.Arrays;

public final class ValueList extends AbstractList<Object> {
    private final Object[] values;

    private ValueList(Object[] values) {
        this.values = values;
    }

    /** The first count values of array. */
    public static ValueList fromArray(Object[] array, int count) {
        return new ValueList(Arrays.copyOf(array, count));
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public int size() {
        return values.length;
    }
}
