// Stands in for org.webrtc (WebRTC for Android, which no registry serves): a small in-process
// replacement. Peer connections in one process exchange SDP offers and answers, ICE candidates and
// data-channel messages; there is no audio or video.
package org.webrtc;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The process-wide "network": one lock for all connection state, the signaling thread that runs
 * every observer callback in order, and the host candidates' ports of the live connections.
 */
final class Network {
    static final Object LOCK = new Object();
    static final String HOST = "127.0.0.1";
    private static final ExecutorService signaling = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "webrtc-signaling");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger nextPort = new AtomicInteger(50000);
    private static final AtomicInteger nextId = new AtomicInteger(1);
    /** Guarded by LOCK. */
    private static final Map<Integer, PeerConnection> byPort = new HashMap<>();

    private Network() {
    }

    static void post(Runnable runnable) {
        signaling.execute(runnable);
    }

    static int newId() {
        return nextId.getAndIncrement();
    }

    static int bind(PeerConnection connection) {
        int port = nextPort.getAndIncrement();
        byPort.put(port, connection);
        return port;
    }

    static void unbind(int port) {
        byPort.remove(port);
    }

    static PeerConnection find(int port) {
        return byPort.get(port);
    }
}
