// Stand-in for the bundled media library: the session service's state shared with controller connections.
package mediasession;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ServiceHolder {
    /** The service (an AudioPlaybackService); cleared when it is destroyed. */
    public final WeakReference<Object> serviceReference;
    /** Controllers whose connection is waiting to be handled. */
    public final Set<ControllerKey> pendingControllers = Collections.synchronizedSet(new HashSet<>());

    public ServiceHolder(Object service) {
        this.serviceReference = new WeakReference<>(service);
    }
}
