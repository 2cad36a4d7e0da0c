package callstate;

import app.calls.control.CallController;
import app.processing.WorkerHolder;

/**
 * The call screen's view of the call. Accepting an incoming call waits for the local video track
 * and then answers (WorkerHolder's observer does that, and detaches itself).
 */
public final class CallScreenState {
    public final CallController callController;
    /** Observes the local video track until the answer is made. */
    public WorkerHolder videoObserver;

    public CallScreenState(CallController callController) {
        this.callController = callController;
    }

    public void acceptCall() {
        if (videoObserver != null) {
            return;
        }
        videoObserver = new WorkerHolder(19, callController.localVideoTrack, this);
        callController.localVideoTrack.observeForever(videoObserver);
    }
}
