// Stand-in for the bundled media library: a handler that posts runnables to its looper thread.
package app.tasks;

import android.os.Handler;
import android.os.Looper;

public final class HandlerWrapper {
    public final Handler handler;

    public HandlerWrapper(Looper looper) {
        this.handler = new Handler(looper);
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    public Looper getLooper() {
        return handler.getLooper();
    }
}
