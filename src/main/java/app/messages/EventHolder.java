package app.messages;

/** Holds the {@link EventTarget} that queued events are delivered to. */
public class EventHolder {
    public final Object target;

    public EventHolder(Object target) {
        this.target = target;
    }
}
