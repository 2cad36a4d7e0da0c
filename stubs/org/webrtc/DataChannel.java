// Stands in for org.webrtc (WebRTC for Android, which no registry serves): a small in-process
// replacement. Peer connections in one process exchange SDP offers and answers, ICE candidates and
// data-channel messages; there is no audio or video.
package org.webrtc;

import java.nio.ByteBuffer;

/**
 * A data channel. Both sides create it with the same negotiated id; it opens when their
 * connection is established and then carries messages to the other side's channel.
 */
public class DataChannel {
    public static class Init {
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    final PeerConnection connection;
    private final String label;
    private final int id;
    /** Guarded by Network.LOCK, as are the counters. */
    private State state = State.CONNECTING;
    private Observer observer;
    DataChannel remote;
    long messagesSent;
    long bytesSent;
    long messagesReceived;
    long bytesReceived;

    DataChannel(PeerConnection connection, String label, int id) {
        this.connection = connection;
        this.label = label;
        this.id = id;
    }

    public String label() {
        return label;
    }

    public int id() {
        return id;
    }

    public void registerObserver(Observer observer) {
        synchronized (Network.LOCK) {
            this.observer = observer;
        }
    }

    public State state() {
        synchronized (Network.LOCK) {
            return state;
        }
    }

    /**
     * Queues a copy of the buffer's remaining bytes for the other side. False when the channel is
     * not open.
     */
    public boolean send(Buffer buffer) {
        synchronized (Network.LOCK) {
            if (state != State.OPEN || remote == null) {
                return false;
            }
            ByteBuffer data = buffer.data.duplicate();
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            messagesSent++;
            bytesSent += bytes.length;
            final DataChannel target = remote;
            final boolean binary = buffer.binary;
            Network.post(() -> target.deliver(bytes, binary));
            return true;
        }
    }

    private void deliver(byte[] bytes, boolean binary) {
        Observer receiver;
        synchronized (Network.LOCK) {
            if (state != State.OPEN) {
                return;
            }
            messagesReceived++;
            bytesReceived += bytes.length;
            receiver = observer;
        }
        if (receiver != null) {
            receiver.onMessage(new Buffer(ByteBuffer.wrap(bytes), binary));
        }
    }

    /** Closes this channel and the other side's. */
    public void close() {
        synchronized (Network.LOCK) {
            DataChannel other = remote;
            setState(State.CLOSED);
            if (other != null) {
                other.setState(State.CLOSED);
            }
        }
    }

    /** Called with Network.LOCK held; tells the observer on the signaling thread. */
    void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (newState == State.CLOSED) {
            remote = null;
        }
        final Observer receiver = observer;
        if (receiver != null) {
            Network.post(receiver::onStateChange);
        }
    }
}
