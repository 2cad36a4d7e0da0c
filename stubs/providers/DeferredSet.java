// Stand-in for the Firebase set of lazily provided values (Firebase is not served): providers wait
// in pending until values exists.
package providers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DeferredSet {
    public final Set<Object> pending = ConcurrentHashMap.newKeySet();
    public volatile Set<Object> values;
}
