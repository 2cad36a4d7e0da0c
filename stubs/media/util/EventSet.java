// Stand-in for the bundled media library: the flags of the events delivered in one batch.
package media.util;

import java.util.BitSet;

public final class EventSet {
    private final BitSet flags = new BitSet();

    public void add(int flag) {
        flags.set(flag);
    }

    public boolean contains(int flag) {
        return flags.get(flag);
    }
}
