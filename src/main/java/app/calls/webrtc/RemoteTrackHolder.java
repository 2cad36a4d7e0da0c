/*
 * Receives the peer connection's callbacks for one call session. Local candidates, and the null
 * that marks their end, are sent over the ICE data channel once it is open. Before then they are
 * queued in the session's pending list, so both keep the same order. Connection state changes and
 * remote tracks are handed to the session's main-thread handler.
 */
package app.calls.webrtc;

import app.data.DispatchTask;

import android.util.Log;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.VideoTrack;

/**
 * Observes the session's peer connection: buffers or trickles local candidates, marks the end of
 * gathering, and posts connection state changes and remote tracks to the session's handler.
 */
public final class RemoteTrackHolder implements PeerConnection.Observer {
    public final CallMediaSession session;

    public RemoteTrackHolder(CallMediaSession session) {
        this.session = session;
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        Log.d("m", "Local ICE candidate: " + candidate.sdp);
        if (session.iceChannelOpen) {
            session.sendIceCandidate(candidate);
        } else {
            session.pendingIceCandidates.add(candidate);
        }
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        Log.i("m", "ICE gathering state: " + newState);
        // Counting down releases awaitIceGathering, which waits for this up to its timeout.
        if (newState == PeerConnection.IceGatheringState.COMPLETE) {
            // The end of candidates goes the same way as the candidates.
            onEndOfCandidates();
            session.iceGathered.countDown();
        }
    }

    private void onEndOfCandidates() {
        if (session.iceChannelOpen) {
            session.sendIceCandidate(null);
        } else {
            session.pendingIceCandidates.add(null);
        }
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        Log.i("m", "Connection state: " + newState);
        // The change is posted to the main-thread handler rather than handled here on the WebRTC
        // callback thread.
        session.handler.post(new DispatchTask(20, this, newState));
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        MediaStreamTrack track = receiver.track();
        Log.i("m", "Remote track added: " + track.kind() + " " + track.id());
        if (track instanceof VideoTrack) {
            // The track is stored on the session before the task is posted, so the task can read
            // it. Other kinds, such as audio, post kind 1 without storing anything.
            session.remoteVideoTrack = (VideoTrack) track;
            session.handler.post(new RemoteTrackTask(this, 0));
        } else {
            session.handler.post(new RemoteTrackTask(this, 1));
        }
    }
}
