// Stand-in for the bundled media library: a future that is done from the start.
package app.futures;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ReadyFuture<V> implements ListenableFuture<V> {
    /** Done with a null result. */
    public static final ReadyFuture voidResult = new ReadyFuture<>(null);

    private final V value;

    public ReadyFuture(V value) {
        this.value = value;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() {
        return value;
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
        return value;
    }
}
