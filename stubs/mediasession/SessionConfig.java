// Stand-in for the bundled media library: settings of a media session.
package mediasession;

import android.app.PendingIntent;
import android.net.Uri;
import android.os.Handler;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SessionConfig {
    /** Loads the artwork of the current item. */
    public interface BitmapLoader {
        /** The artwork being loaded, or null when the metadata has none. */
        futures.ListenableFuture loadBitmap(common.Tracks metadata);
    }

    /** Accepts controller connections for the session. */
    public static final class Connector {
        public PlayerState session;
        public final Map<ControllerKey, ConnectionResult> connected = new LinkedHashMap<>();

        /** Registers the controller and tells it that it is connected. */
        public void connect(ControllerKey key, ConnectionResult result) {
            SessionRegistry.register(key);
            synchronized (connected) {
                connected.put(key, result);
            }
            if (result.callback != null) {
                result.callback.onConnected(session);
            }
        }

        public void disconnect(ControllerKey key) {
            ConnectionResult result;
            synchronized (connected) {
                result = connected.remove(key);
            }
            SessionRegistry.release(key);
            if (result != null && result.callback != null) {
                result.callback.onDisconnected();
            }
        }
    }

    public final String id;
    /** Identifies the session in intents. */
    public final Uri uri;
    /** The handler of the session's application thread. */
    public final Handler handler;
    /** Opened when the notification is tapped, or null. */
    public final PendingIntent sessionActivity;
    /** Whether play/pause shows pause although playback is suppressed. */
    public boolean playIfSuppressed;
    public BitmapLoader bitmapLoader = metadata -> null;
    public final Connector connector = new Connector();

    public SessionConfig(String id, Handler handler, PendingIntent sessionActivity) {
        this.id = id;
        this.uri = Uri.parse("androidx://media3-session/" + id);
        this.handler = handler;
        this.sessionActivity = sessionActivity;
    }
}
