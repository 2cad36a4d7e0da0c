// Stand-in for the bundled media library: tracks the controllers that are connecting or connected.
package mediasession;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class SessionRegistry {
    /** Keys that are connecting or connected. */
    public static final Set<ControllerKey> keys = Collections.synchronizedSet(new HashSet<>());

    private SessionRegistry() {
    }

    public static void register(ControllerKey key) {
        keys.add(key);
    }

    /** Forgets the controller. */
    public static void release(ControllerKey key) {
        keys.remove(key);
    }
}
