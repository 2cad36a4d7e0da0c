// Stand-in for the bundled media library: hands a finished future's outcome to a callback (kind 0: a command callback).
package util.concurrent;

import java.util.concurrent.ExecutionException;

public final class CallbackListener implements Runnable {
    public final int kind;
    public final ListenableFuture future;
    public final Object callback;

    public CallbackListener(int kind, ListenableFuture future, Object callback) {
        this.kind = kind;
        this.future = future;
        this.callback = callback;
    }

    @Override
    public void run() {
        callbacks.CommandCallback target = (callbacks.CommandCallback) callback;
        try {
            target.onSuccess(app.ui.FutureUtils.getDone(future));
        } catch (ExecutionException e) {
            target.onFailure(e.getCause());
        } catch (RuntimeException e) {
            target.onFailure(e);
        }
    }
}
