// Stand-in for the reactive library's deferred single (observer and source of a subscription).
package holders;

/** The observer and source a subscription is made of. */
public final class SubscriptionParts {
    public final Object observer;
    public final Object source;

    public SubscriptionParts(Object observer, Object source) {
        this.observer = observer;
        this.source = source;
    }
}
