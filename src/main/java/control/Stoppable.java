package control;

/** A location source that can end the updates it started. */
public interface Stoppable {
    void stopUpdates();
}
