package accounts;

import com.b44t.messenger.DcEvent;

/** Receives the chat core's events it registered for with {@link DcEventCenter#addListener}. */
public interface DcEventListener {

    /** Called on the main thread with an event of the selected account. */
    void onEvent(DcEvent event);

    /** Whether the listener's screen lets the user select items; the event center does not read it. */
    default boolean allowsSelection() {
        return false;
    }
}
