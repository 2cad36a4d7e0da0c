// Stand-in for the bundled media library: the controller object apps hold; runs on its handler's thread.
package app.session;

import android.os.Handler;

public final class ControllerHost {
    /** Told when the connection is accepted or ends. */
    public interface Listener {
        void onConnected();

        void onDisconnected();
    }

    public final Handler handler;
    public final EventDispatcher eventDispatcher = new EventDispatcher();
    public final Listener listener;
    public boolean connected;
    public boolean released;

    public ControllerHost(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /** The session accepted the connection. */
    public void onAccepted() {
        if (!released) {
            connected = true;
            listener.onConnected();
        }
    }

    /** Ends the controller; later calls do nothing. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        connected = false;
        listener.onDisconnected();
    }
}
