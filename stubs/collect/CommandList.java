// Stand-in for the bundled media library: a list of command buttons.
package collect;

import java.util.ArrayList;
import java.util.List;

public final class CommandList {
    public static final CommandList EMPTY = new CommandList(new ArrayList<>());

    private final List<Object> items;

    public CommandList(List<?> items) {
        this.items = new ArrayList<>(items);
    }

    public int size() {
        return items.size();
    }

    public Object get(int index) {
        return items.get(index);
    }

    /** The first count items of array as an immutable list. */
    public static ImmutableList asImmutableList(Object[] array, int count) {
        return new ImmutableList(array, count);
    }
}
