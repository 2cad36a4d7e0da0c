// Stand-in for the bundled media library: the set of commands a player accepts now.
package common;

import java.util.BitSet;

public final class PlayerCommands {
    /** A set of command codes. */
    public static final class Flags {
        private final BitSet bits = new BitSet();

        public boolean contains(int code) {
            return bits.get(code);
        }

        public boolean containsAny(int... codes) {
            for (int code : codes) {
                if (bits.get(code)) {
                    return true;
                }
            }
            return false;
        }
    }

    public final Flags flags = new Flags();

    public PlayerCommands(int... codes) {
        for (int code : codes) {
            flags.bits.set(code);
        }
    }

    public boolean contains(int code) {
        return flags.contains(code);
    }
}
