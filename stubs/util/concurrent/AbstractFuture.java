// Stand-in for the bundled media library: a future completed by its owner (value, failure or cancellation).
package util.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AbstractFuture<V> implements ListenableFuture<V> {
    /** Failure holder. */
    static final class Failure {
        final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    private static final Object NULL = new Object();

    /** The state: null while pending; then the value (NULL for null), a Failure or a Cancellation (cancelled). */
    public volatile Object a;
    private final List<Object[]> listeners = new ArrayList<>();

    /** Completes with value; false when already done. */
    public boolean k(V value) {
        return complete(value == null ? NULL : value);
    }

    /** Completes with the failure; false when already done. */
    public boolean l(Throwable throwable) {
        return complete(new Failure(throwable));
    }

    /** Completes with value, or (for a future) with that future's outcome once it is done. */
    @SuppressWarnings("unchecked")
    public boolean m(Object value) {
        if (value instanceof ListenableFuture) {
            ListenableFuture<?> other = (ListenableFuture<?>) value;
            other.addListener(() -> {
                try {
                    k((V) other.get());
                } catch (ExecutionException e) {
                    l(e.getCause());
                } catch (CancellationException e) {
                    cancel(false);
                } catch (InterruptedException e) {
                    l(e);
                }
            }, DirectExecutor.INSTANCE);
            return true;
        }
        return k((V) value);
    }

    private boolean complete(Object state) {
        List<Object[]> toRun;
        synchronized (this) {
            if (a != null) {
                return false;
            }
            a = state;
            notifyAll();
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Object[] entry : toRun) {
            ((Executor) entry[1]).execute((Runnable) entry[0]);
        }
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        synchronized (this) {
            if (a == null) {
                listeners.add(new Object[] {listener, executor});
                return;
            }
        }
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(new Cancellation(mayInterruptIfRunning, null));
    }

    @Override
    public boolean isCancelled() {
        return a instanceof Cancellation;
    }

    @Override
    public boolean isDone() {
        return a != null;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        synchronized (this) {
            while (a == null) {
                wait();
            }
        }
        return report();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            while (a == null) {
                long left = end - System.nanoTime();
                if (left <= 0) {
                    throw new TimeoutException();
                }
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
        }
        return report();
    }

    @SuppressWarnings("unchecked")
    private V report() throws ExecutionException {
        Object state = a;
        if (state instanceof Cancellation) {
            throw new CancellationException("Task was cancelled.");
        }
        if (state instanceof Failure) {
            throw new ExecutionException(((Failure) state).exception);
        }
        return state == NULL ? null : (V) state;
    }
}
