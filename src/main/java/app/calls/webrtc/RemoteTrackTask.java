/*
 * Reports a remote track event, posted with a RemoteTrackHolder. Kind 0 reads the session's
 * current remoteVideoTrack and posts it, possibly null, to the controller's remoteVideoTrack
 * value. Any other kind only logs the audio track callback.
 */
package app.calls.webrtc;

import app.calls.control.CallController;

import android.util.Log;

import org.thoughtcrime.securesms.calls.CallService;
import org.webrtc.VideoTrack;

public final class RemoteTrackTask implements Runnable {
    public final int kind;
    public final RemoteTrackHolder observer;

    public RemoteTrackTask(final RemoteTrackHolder observer, final int kind) {
        this.kind = kind;
        this.observer = observer;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                final CallMediaSession session = this.observer.session;
                final CallService callService = session.callService;
                // Read when the task runs, not when it was posted, so any later change to the
                // session field is what gets published.
                final VideoTrack track = session.remoteVideoTrack;
                Log.i("CallService", "onRemoteVideoTrack callback");
                final CallController controller = callService.callController;
                Log.d("t", "updateRemoteVideoTrack: " + (track != null));
                controller.remoteVideoTrack.postValue(track);
                return;
            }
            default: {
                Log.i("CallService", "onRemoteAudioTrack callback");
                return;
            }
        }
    }
}
