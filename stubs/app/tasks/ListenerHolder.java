// Stand-in for the bundled media library: one registered listener of a listener set, with the event flags it was given.
package app.tasks;

import java.util.BitSet;

public final class ListenerHolder {
    public final Object listener;
    /** Flags of the events delivered to the listener. */
    public final FlagSet flags = new FlagSet();
    /** True once an event reached the listener. */
    public boolean hasPendingEvent;
    /** True after the listener was removed; a released holder gets no more events. */
    public boolean released;

    public ListenerHolder(Object listener) {
        this.listener = listener;
    }

    /** A set of small non-negative ints. */
    public static final class FlagSet {
        private final BitSet bits = new BitSet();

        public void add(int flag) {
            bits.set(flag);
        }

        public boolean contains(int flag) {
            return bits.get(flag);
        }
    }
}
