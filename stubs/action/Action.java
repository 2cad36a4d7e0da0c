// Stand-in for the bundled media library: handles one event.
package action;

public interface Action {
    void handle(Object event);
}
