/*
 * Finishes the offer side of the SDP exchange once ICE gathering ends. SetSdpObserver kind 0
 * starts kind 0 on a new thread after the local offer is set. That thread waits in
 * awaitIceGathering, then, under the session lock, takes the local description with its gathered
 * candidates, sets localDescriptionReady and posts an OfferReadyTask of kind 1 to the session
 * handler. Kind 0 posts itself as kind 1 when the description is null, and any kind other than 0
 * reports a failure.
 */
package app.calls.webrtc;

import android.util.Log;

import org.webrtc.SessionDescription;

public final class OfferIceGatheringTask implements Runnable {
    public final int kind;
    public final SetSdpObserver observer;

    public OfferIceGatheringTask(final SetSdpObserver observer, final int kind) {
        this.kind = kind;
        this.observer = observer;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                // The wait runs before the session lock is taken. An incomplete gathering only
                // produces a warning, not an abort.
                final boolean gatheringComplete = CallMediaSession.awaitIceGathering(observer.session);
                final CallMediaSession session = observer.session;
                synchronized (session) {
                    if (!session.callEnded.get() && session.peerConnection != null) {
                        if (!gatheringComplete) {
                            Log.w("m", "Proceeding without optimal ICE candidates");
                        }
                        final SessionDescription localDescription = session.peerConnection.getLocalDescription();
                        if (localDescription != null) {
                            final String description = localDescription.description;
                            session.localDescriptionReady = true;
                            Log.i("m", CallMediaSession.describeSdp("local offer", description));
                            session.handler.post(new OfferReadyTask(observer, description, 1));
                        }
                        else {
                            session.handler.post(new OfferIceGatheringTask(observer, 1));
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
