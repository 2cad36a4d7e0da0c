// Stand-in for the bundled media library: hands a finished future's outcome to a callback (kind 0: a command callback).
package n5;

import java.util.concurrent.ExecutionException;

public final class s_2 implements Runnable {
    public final int kind;
    public final x_2 future;
    public final Object callback;

    public s_2(int kind, x_2 future, Object callback) {
        this.kind = kind;
        this.future = future;
        this.callback = callback;
    }

    @Override
    public void run() {
        callbacks.CommandCallback target = (callbacks.CommandCallback) callback;
        try {
            target.onSuccess(app.futures.Futures.getDone(future));
        } catch (ExecutionException e) {
            target.onFailure(e.getCause());
        } catch (RuntimeException e) {
            target.onFailure(e);
        }
    }
}
