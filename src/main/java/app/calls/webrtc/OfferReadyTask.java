/*
 * Runs on the session handler with either the finished offer SDP or a failure message. Kind 0
 * reports a call failure. Any other kind sends the offer through an RpcSendTask of kind 1 on a new
 * thread, but only while the controller still has both an account and a chat.
 */
package app.calls.webrtc;

import app.calls.control.CallController;
import app.calls.control.RpcSendTask;

import android.util.Log;

import org.thoughtcrime.securesms.calls.CallService;

public final class OfferReadyTask implements Runnable {
    public final int kind;
    public final SetSdpObserver observer;
    public final String sdp;

    public OfferReadyTask(final SetSdpObserver observer, final String sdp, final int kind) {
        this.kind = kind;
        this.observer = observer;
        this.sdp = sdp;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                observer.session.callService.onCallFailed("Failed to set local description: " + sdp);
                return;
            }
            default: {
                final CallService callService = observer.session.callService;
                Log.i("CallService", "onOfferReady callback");
                final CallController controller = callService.callController;
                // Holding the controller lock makes the account-and-chat check and the thread
                // start a single step with respect to other code that locks the controller.
                synchronized (controller) {
                    Log.d("t", "Offer SDP ready, sending via RPC");
                    if (controller.callAccount != null && controller.callChat != null) {
                        new Thread(new RpcSendTask(controller, sdp, 1)).start();
                    }
                    else {
                        Log.d("t", "Call ended, not handling offer");
                    }
                }
                return;
            }
        }
    }
}
