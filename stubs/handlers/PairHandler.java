// Stand-in for the bundled libraries' callback that takes a pair of values.
package handlers;

import android.util.Pair;

public interface PairHandler {
    void handle(Pair pair);
}
