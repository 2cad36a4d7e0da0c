/*
 * Creates threads for executors, naming each by a kind fixed at construction.
 */
package app.ui;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable r) {
        switch (kind) {
            case 0: {
                Thread t = new Thread(r, "aamail-http-deadline");
                // Kind 0 threads are daemons, so they do not keep the JVM alive; other kinds keep
                // the creating thread's daemon status.
                t.setDaemon(true);
                return t;
            }
            default: {
                return new Thread(r, "ExoPlayer:AudioTrackReleaseThread");
            }
        }
    }
}
