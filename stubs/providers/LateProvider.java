// Stand-in for the Firebase provider that is set later (Firebase is not served): until provided
// it holds UNSET and the handler waiting for the value.
package providers;

import analytics.ActionRunnable;
import inject.LazyValue;

public final class LateProvider implements LazyValue {
    public static final LazyValue UNSET = () -> null;

    public volatile LazyValue delegate = UNSET;
    public ActionRunnable pendingHandler;

    @Override
    public Object get() {
        return delegate.get();
    }
}
