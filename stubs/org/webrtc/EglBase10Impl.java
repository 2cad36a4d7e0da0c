// Stands in for org.webrtc (WebRTC for Android, which no registry serves): a small in-process
// replacement. Peer connections in one process exchange SDP offers and answers, ICE candidates and
// data-channel messages; there is no audio or video.
package org.webrtc;

/** EGL 1.0 rendering context holder; the replacement renders nothing. */
public final class EglBase10Impl {
    private EglBase10Impl() {
    }

    public static final class EglConnection {
        private EglConnection() {
        }

        /** Releases the thread's EGL connection; without rendering there is none to release. */
        public static void a() {
        }
    }
}
