// Stand-in for the bundled media library: collects items for an immutable list.
package collect;

import java.util.Arrays;

public final class ImmutableListBuilder {
    private Object[] items;
    private int count;

    public ImmutableListBuilder(int initialCapacity) {
        this.items = new Object[CollectChecks.checkNonNegative(initialCapacity, "initialCapacity")];
    }

    public ImmutableListBuilder add(Object item) {
        if (item == null) {
            throw new NullPointerException("at index " + count);
        }
        if (count == items.length) {
            items = Arrays.copyOf(items, CapacityPolicy.expandedCapacity(items.length, count + 1));
        }
        items[count++] = item;
        return this;
    }

    /**
     * Guava's builder returns its shared empty list when empty; this always builds anew.
     */
    public ImmutableList build() {
        return new ImmutableList(items, count);
    }
}
