// Stand-in for the bundled media library: an immutable list of session commands or buttons.
package app.collect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommandList implements CommandSet {
    public static final CommandList EMPTY = new CommandList(Collections.emptyList());

    public final List<Object> items;

    public CommandList(List<?> items) {
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CommandList && ((CommandList) obj).items.equals(items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }
}
