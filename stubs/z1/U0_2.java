// Stand-in for the bundled media library: the session's binder stub that controllers connect through.
package z1;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class U0_2 {
    public final J5.u_2 d = new J5.u_2();
    /** Controllers whose connection request is pending. */
    public final Set<j0_2> e = Collections.synchronizedSet(new HashSet<>());

    /** The commands a controller gets: the session's commands. */
    public Z0_2 o0(Z0_2 sessionCommands) {
        return sessionCommands;
    }
}
