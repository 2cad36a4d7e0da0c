// Stand-in for the bundled media library: how far a growing array is enlarged.
package collect;

public final class CapacityPolicy {
    private CapacityPolicy() {
    }

    /**
     * Returns a capacity of at least minCapacity: oldCapacity grown by half plus one, or
     * minCapacity when that is larger. Example: 4 and 5 give 7.
     */
    public static int expandedCapacity(int oldCapacity, int minCapacity) {
        if (minCapacity < 0) {
            throw new IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements");
        }
        int newCapacity = oldCapacity + (oldCapacity >> 1) + 1;
        if (newCapacity < minCapacity) {
            newCapacity = Integer.highestOneBit(minCapacity - 1) << 1;
        }
        if (newCapacity < 0) {
            newCapacity = Integer.MAX_VALUE;
        }
        return newCapacity;
    }
}
