/*
 * Forwards one CallMediaSession event to the call service, chosen by kind. Kinds 1 and 3 both
 * report the CONNECTING state, and kinds 0 and 2 both report a missing local media stream as a
 * failure. Any other kind asks the peer connection for statistics, with a TaskDispatcher built
 * from the session and 16 as the callback.
 */
package app.calls.webrtc;

import app.dispatch.TaskDispatcher;

import org.webrtc.PeerConnection;

public final class CallSessionTask implements Runnable {
    public final int kind;
    public final CallMediaSession session;

    public CallSessionTask(final CallMediaSession session, final int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                session.callService.onConnectionStateChanged(PeerConnection.PeerConnectionState.CONNECTING);
                return;
            }
            case 2: {
                session.callService.onCallFailed("Local media stream not set");
                return;
            }
            case 1: {
                session.callService.onConnectionStateChanged(PeerConnection.PeerConnectionState.CONNECTING);
                return;
            }
            case 0: {
                session.callService.onCallFailed("Local media stream not set");
                return;
            }
            default: {
                // Skipped when the peer connection is already gone, so a stats request after
                // teardown does nothing.
                if (session.peerConnection != null) {
                    session.peerConnection.getStats(new TaskDispatcher(session, 16));
                }
                return;
            }
        }
    }
}
