package app.data;

import app.tasks.Assertions;

public final class NonNegativeLongPair {
    public static final NonNegativeLongPair ZERO;
    public final long first;
    public final long second;

    static {
        // Only ZERO is kept. The other three pairs are built and dropped, but each still passes
        // through the argument checks.
        NonNegativeLongPair nonNegativeLongPair = new NonNegativeLongPair(0, 0);
        new NonNegativeLongPair(Long.MAX_VALUE, Long.MAX_VALUE);
        new NonNegativeLongPair(Long.MAX_VALUE, 0);
        new NonNegativeLongPair(0, Long.MAX_VALUE);
        ZERO = nonNegativeLongPair;
    }

    /**
     * Both values must be >= 0. A negative value is rejected before any field is set.
     */
    public NonNegativeLongPair(long j, long j2) {
        Assertions.checkArgument(j >= 0);
        Assertions.checkArgument(j2 >= 0);
        this.first = j;
        this.second = j2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        NonNegativeLongPair nonNegativeLongPair = (NonNegativeLongPair) obj;
        if (this.first == nonNegativeLongPair.first && this.second == nonNegativeLongPair.second) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The int casts keep only the low 32 bits, so pairs that differ only in high bits hash
        // alike. For example, (1, 2) hashes to 33.
        return ((int) this.first) * 31 + (int) this.second;
    }
}
