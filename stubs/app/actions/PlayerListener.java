// Stand-in for the bundled media library: delivers one download-action event to a handler.
package app.actions;

public interface PlayerListener {
    void invokeAction(ActionHandler handler, ActionParams params);
}
