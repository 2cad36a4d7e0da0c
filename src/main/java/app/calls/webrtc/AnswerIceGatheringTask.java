/*
 * Finishes the answer side of the SDP exchange once ICE gathering ends. SetSdpObserver starts kind
 * 0 on a new thread after the local answer is set. That thread blocks in awaitIceGathering, then,
 * under the session lock, reads the local description with its gathered candidates, sets
 * localDescriptionReady and posts an AnswerReadyTask of kind 1 to the session handler. If no local
 * description exists, kind 0 posts itself again as kind 1. Any kind other than 0 reports the call
 * as failed.
 */
package app.calls.webrtc;

import android.util.Log;

import org.webrtc.SessionDescription;

public final class AnswerIceGatheringTask implements Runnable {
    public final int kind;
    public final SetSdpObserver observer;

    public AnswerIceGatheringTask(final SetSdpObserver observer, final int kind) {
        this.kind = kind;
        this.observer = observer;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                // The wait happens before the session lock is taken. A false result only leads to
                // the warning below, not to an abort.
                final boolean gatheringComplete = CallMediaSession.awaitIceGathering(observer.session);
                final CallMediaSession session = observer.session;
                synchronized (session) {
                    // Aborts when the call ended or the peer connection was cleared during the
                    // wait, so nothing is posted for a dead session.
                    if (!session.callEnded.get() && session.peerConnection != null) {
                        if (!gatheringComplete) {
                            Log.w("m", "Proceeding without optimal ICE candidates");
                        }
                        final SessionDescription localDescription = session.peerConnection.getLocalDescription();
                        if (localDescription != null) {
                            final String description = localDescription.description;
                            session.localDescriptionReady = true;
                            Log.i("m", CallMediaSession.describeSdp("local answer", description));
                            session.handler.post(new AnswerReadyTask(observer, description, 1));
                        }
                        else {
                            session.handler.post(new AnswerIceGatheringTask(observer, 1));
                        }
                    }
                    else {
                        Log.i("m", "Call ended during ICE gathering, aborting");
                    }
                }
                return;
            }
            default: {
                this.observer.session.callService.onCallFailed("Local description is null after ICE gathering");
                return;
            }
        }
    }
}
