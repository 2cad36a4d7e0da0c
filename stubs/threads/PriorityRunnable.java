// Stand-in for the bundled libraries' thread factory: each thread runs its task at the given
// priority and under the given thread policy.
package threads;

import android.os.StrictMode;

import java.util.concurrent.ThreadFactory;

import app.media.DispatchTask;

public final class PriorityRunnable implements ThreadFactory {
    public final int priority;
    /** Null leaves the thread's policy as it is. */
    public final StrictMode.ThreadPolicy threadPolicy;

    public PriorityRunnable(int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(new DispatchTask(25, this, runnable));
    }
}
