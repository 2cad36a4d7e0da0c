// Stand-in for the bundled media library: the session commands available to a controller.
package z1;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class g1_2 {
    /** A read-only set of commands. */
    public static final class CommandSet {
        private final Set<f1_2> commands;

        CommandSet(Set<f1_2> commands) {
            this.commands = commands;
        }

        public Iterator<f1_2> g_3() {
            return commands.iterator();
        }

        public boolean contains(Object command) {
            return commands.contains(command);
        }
    }

    /** No commands. */
    public static final g1_2 b = new g1_2(Collections.emptySet());

    public final CommandSet a;

    public g1_2(Set<f1_2> commands) {
        this.a = new CommandSet(Collections.unmodifiableSet(new LinkedHashSet<>(commands)));
    }
}
