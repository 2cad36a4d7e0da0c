// Stand-in for the reactive library's subscription of one observer to one single source.
package observers;

import observing.ObserverHandle;
import sources.SourceHandle;

/** One observer subscribed to one source. */
public final class SingleObserverSubscription {
    public final ObserverHandle observer;
    public final SourceHandle source;

    public SingleObserverSubscription(ObserverHandle observer, SourceHandle source) {
        this.observer = observer;
        this.source = source;
    }
}
