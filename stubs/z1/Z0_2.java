// Stand-in for the bundled media library: the session commands a controller may send.
package z1;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Z0_2 {
    public final Set<f1_2> commands;

    public Z0_2(Set<f1_2> commands) {
        this.commands = Collections.unmodifiableSet(new LinkedHashSet<>(commands));
    }

    public boolean contains(f1_2 command) {
        return commands.contains(command);
    }
}
