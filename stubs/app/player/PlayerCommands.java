// Stand-in for the bundled media library: a set of player command codes.
package app.player;

import java.util.BitSet;

public final class PlayerCommands {
    public static final PlayerCommands EMPTY = new PlayerCommands(new BitSet());

    private final BitSet codes;

    public PlayerCommands(BitSet codes) {
        this.codes = (BitSet) codes.clone();
    }

    public static PlayerCommands of(int... codes) {
        BitSet set = new BitSet();
        for (int code : codes) {
            set.set(code);
        }
        return new PlayerCommands(set);
    }

    public boolean contains(int code) {
        // A negative code makes BitSet.get throw IndexOutOfBoundsException in this stub, unlike
        // the library's command set, which returns false.
        return codes.get(code);
    }

    /** Commands in both sets. */
    public PlayerCommands intersect(PlayerCommands other) {
        BitSet set = (BitSet) codes.clone();
        set.and(other.codes);
        return new PlayerCommands(set);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlayerCommands && ((PlayerCommands) obj).codes.equals(codes);
    }

    @Override
    public int hashCode() {
        return codes.hashCode();
    }
}
