// Stand-in for the bundled media library: maps the items of a list.
package collect;

import java.util.ArrayList;
import java.util.List;

public final class ListTransforms {
    private ListTransforms() {
    }

    /** The items mapped through mapper, in order. */
    public static List<Object> transform(util.ResultMapper mapper, Iterable<?> items) {
        List<Object> result = new ArrayList<>();
        for (Object item : items) {
            result.add(mapper.apply(item));
        }
        return result;
    }
}
