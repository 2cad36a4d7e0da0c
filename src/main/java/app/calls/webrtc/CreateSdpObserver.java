/*
 * Receives create and set results for a CallMediaSession, with kind choosing the role. Kind 0
 * handles offer creation and any kind other than 0 and 1 handles answer creation. On success each
 * sets the new description as local through a SetSdpObserver of kind 0 or 2; on failure each logs
 * and posts a DispatchTask to the session handler. Kind 1 watches the setting of a remote answer:
 * failure posts a DispatchTask and success only logs. Callbacks that do not match the kind do
 * nothing.
 */
package app.calls.webrtc;

import app.data.DispatchTask;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class CreateSdpObserver implements SdpObserver {
    public final int kind;
    public final CallMediaSession session;

    public CreateSdpObserver(final CallMediaSession session, final int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void onCreateFailure(final String s) {
        switch (this.kind) {
            case 0: {
                Log.e("m", "Failed to create offer: " + s);
                session.handler.post(new DispatchTask(16, this, s));
                return;
            }
            case 1:
                break;
            default: {
                Log.e("m", "Failed to create answer: " + s);
                session.handler.post(new DispatchTask(19, this, s));
                break;
            }
        }
    }

    @Override
    public void onCreateSuccess(final SessionDescription sessionDescription) {
        switch (this.kind) {
            case 0: {
                // The SetSdpObserver of kind 0 goes on to wait for ICE and then send the offer.
                session.peerConnection.setLocalDescription(new SetSdpObserver(session, 0), sessionDescription);
                return;
            }
            case 1:
                break;
            default: {
                // Kind 2 on the SetSdpObserver leads on to AnswerIceGatheringTask and then the
                // answer send.
                session.peerConnection.setLocalDescription(new SetSdpObserver(session, 2), sessionDescription);
                break;
            }
        }
    }

    @Override
    public void onSetFailure(final String s) {
        switch (this.kind) {
            case 0:
                break;
            case 1: {
                Log.e("m", "Failed to set remote description: " + s);
                this.session.handler.post(new DispatchTask(17, this, s));
                break;
            }
            default:
                return;
        }
    }

    @Override
    public void onSetSuccess() {
        switch (this.kind) {
            case 0:
                break;
            case 1: {
                Log.i("m", "Remote answer set, connection should establish");
                break;
            }
            default:
                return;
        }
    }
}
