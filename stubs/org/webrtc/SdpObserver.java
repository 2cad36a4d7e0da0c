// Stands in for org.webrtc (WebRTC for Android, which no registry serves): a small in-process
// replacement. Peer connections in one process exchange SDP offers and answers, ICE candidates and
// data-channel messages; there is no audio or video.
package org.webrtc;

/** Results of creating and applying session descriptions; called on the signaling thread. */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
