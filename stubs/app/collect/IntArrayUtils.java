// Stand-in for the bundled media library: int array helpers.
package app.collect;

import java.util.ArrayList;
import java.util.List;

public final class IntArrayUtils {
    private IntArrayUtils() {
    }

    /** The values as a list of Integers, in order. */
    public static List<Integer> toList(int[] values) {
        List<Integer> list = new ArrayList<>(values.length);
        for (int value : values) {
            list.add(value);
        }
        return list;
    }
}
