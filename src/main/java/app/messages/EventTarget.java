package app.messages;

/** Receives an event queued for it: an int code and its payload. */
public interface EventTarget {
    void deliver(int what, Object payload);
}
