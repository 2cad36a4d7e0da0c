/*
 * Creates threads that carry a fixed name, with properties chosen by kind: kind 0 makes daemon
 * threads, kind 2 makes threads at maximum priority, and every other kind makes plain threads.
 */
package app.ui;

import java.util.concurrent.ThreadFactory;

/**
 * 带名称的 {@link ThreadFactory}，线程属性由 kind 决定。
 */
public final class CallerNamedThreadFactory implements ThreadFactory {

    public final String threadName;
    public final int kind;

    public CallerNamedThreadFactory(String threadName, int kind) {
        this.kind = kind;
        this.threadName = threadName;
    }

    @Override
    public Thread newThread(Runnable r) {
        // kind 0：守护线程；kind 2：最高优先级；其他：普通线程
        switch (kind) {
            case 0:
                Thread t0 = new Thread(r, threadName);
                // Daemon threads do not keep the JVM alive, so work still queued on them can be
                // dropped at process exit.
                t0.setDaemon(true);
                return t0;
            case 1:
                return new Thread(r, threadName);
            case 2:
                Thread t2 = new Thread(r, threadName);
                t2.setPriority(Thread.MAX_PRIORITY);
                return t2;
            default:
                return new Thread(r, threadName);
        }
    }
}
