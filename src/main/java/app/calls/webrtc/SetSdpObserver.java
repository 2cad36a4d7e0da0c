/*
 * Receives the results of setting descriptions, where kind picks the step of the offer or answer
 * flow. Kind 0 follows setting a local offer, and any kind other than 0 and 1 follows setting a
 * local answer. On success these start an ICE gathering task on a new thread; on failure they post
 * the matching ready task with kind 0 to report it. Kind 1 follows setting a remote offer: success
 * adds the local tracks and creates the answer, and failure posts a DispatchTask. The create
 * callbacks do nothing.
 */
package app.calls.webrtc;

import app.data.DispatchTask;

import android.util.Log;

import java.util.Collections;

import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

public final class SetSdpObserver implements SdpObserver {
    public final int kind;
    public final CallMediaSession session;

    public SetSdpObserver(final CallMediaSession session, final int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void onCreateFailure(final String s) {
    }

    @Override
    public void onCreateSuccess(final SessionDescription sessionDescription) {
    }

    @Override
    public void onSetFailure(final String s) {
        switch (this.kind) {
            case 0: {
                Log.e("m", "Failed to set local description: " + s);
                session.handler.post(new OfferReadyTask(this, s, 0));
                return;
            }
            case 1: {
                Log.e("m", "Failed to set remote description: " + s);
                session.handler.post(new DispatchTask(18, this, s));
                return;
            }
            default: {
                Log.e("m", "Failed to set local description: " + s);
                session.handler.post(new AnswerReadyTask(this, s, 0));
                return;
            }
        }
    }

    @Override
    public void onSetSuccess() {
        switch (this.kind) {
            case 0: {
                Log.i("m", "Local description set, waiting for ICE...");
                // Uses a new thread because the gathering task blocks while it waits for ICE.
                new Thread(new OfferIceGatheringTask(this, 0)).start();
                return;
            }
            case 1: {
                Log.i("m", "Remote offer set, adding local tracks...");
                // Tracks are added only after the remote offer is set and before createAnswer, so
                // the answer includes them.
                for (final AudioTrack audioTrack : session.localStream.audioTracks) {
                    // Each sender is tied to the local stream's id, so the peer groups these
                    // tracks under that one stream.
                    final RtpSender sender = session.peerConnection.addTrack(audioTrack, Collections.singletonList(session.localStream.getId()));
                    Log.i("m", "Added audio track (answer), sender: " + sender + " enabled=" + audioTrack.enabled());
                }
                for (final VideoTrack videoTrack : session.localStream.videoTracks) {
                    final RtpSender sender = session.peerConnection.addTrack(videoTrack, Collections.singletonList(session.localStream.getId()));
                    Log.i("m", "Added video track (answer), sender: " + sender);
                }
                Log.i("m", "Total senders (answer): " + session.peerConnection.getSenders().size());
                session.onLocalTracksAdded();
                session.peerConnection.createAnswer(new CreateSdpObserver(session, 2), new MediaConstraints());
                return;
            }
            default: {
                Log.i("m", "Local answer set, waiting for ICE...");
                new Thread(new AnswerIceGatheringTask(this, 0)).start();
                return;
            }
        }
    }
}
