// Stand-in for the bundled media library: follows one background action (such as a download) through its life.
package app.actions;

public interface ActionHandler {
    void onStarted(ActionParams params);

    void onFinished(ActionParams params);

    void onCancelled(ActionParams params);

    void onPaused();

    void onResumed();
}
