// Stand-in for the bundled media library: the player commands a controller may use.
package media.common;

import java.util.BitSet;

public final class PlayerCommandSet {
    private final BitSet codes = new BitSet();

    public PlayerCommandSet(int... codes) {
        for (int code : codes) {
            this.codes.set(code);
        }
    }

    public boolean contains(int code) {
        return codes.get(code);
    }
}
