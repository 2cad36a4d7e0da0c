package ui.click;

import java.net.HttpURLConnection;

/** Scheduled task that disconnects an HTTP connection when its deadline passes (kind 17). */
public final class ConnectionCloser implements Runnable {
    public final Object target;
    public final int kind;

    public ConnectionCloser(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((HttpURLConnection) target).disconnect();
    }
}
