/*
 * Runs on the session handler with either the SDP of the finished local answer or a failure
 * message. Kind 0 reports a call failure with that text appended. Any other kind hands the answer
 * SDP to the call controller through an RpcSendTask of kind 0.
 */
package app.calls.webrtc;

import app.calls.control.CallController;
import app.calls.control.RpcSendTask;

import android.util.Log;

import org.thoughtcrime.securesms.calls.CallService;

public final class AnswerReadyTask implements Runnable {
    public final int kind;
    public final SetSdpObserver observer;
    public final String sdp;

    public AnswerReadyTask(final SetSdpObserver observer, final String sdp, final int kind) {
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
                Log.i("CallService", "onAnswerReady callback");
                final CallController controller = callService.callController;
                Log.d("t", "handleAnswerReady, sending via RPC");
                // The send runs on a new thread, not on the handler's thread, and no check of the
                // controller's state is made first.
                new Thread(new RpcSendTask(controller, sdp, 0)).start();
                return;
            }
        }
    }
}
