// Stand-in for the bundled media library: the handler and listener that forwarded source events go to.
package app.data;

public final class MediaSourceHolder {
    /** Posts the events (an app.tasks.HandlerWrapper or an extractor.EventHandler). */
    public final Object eventHandler;
    /** Receives the events. */
    public final Object eventListener;

    public MediaSourceHolder(Object eventHandler, Object eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }
}
