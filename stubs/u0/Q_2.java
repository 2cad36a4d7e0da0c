// Stand-in for the bundled media library: the player commands a controller may use.
package u0;

import java.util.BitSet;

public final class Q_2 {
    private final BitSet codes = new BitSet();

    public Q_2(int... codes) {
        for (int code : codes) {
            this.codes.set(code);
        }
    }

    public boolean contains(int code) {
        return codes.get(code);
    }
}
