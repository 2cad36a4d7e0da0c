// Stand-in for the bundled media library: posts runnables to a looper thread (second copy of the handler wrapper).
package extractor;

import android.os.Handler;
import android.os.Looper;

public final class EventHandler {
    public final Handler handler;

    public EventHandler(Looper looper) {
        this.handler = new Handler(looper);
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
