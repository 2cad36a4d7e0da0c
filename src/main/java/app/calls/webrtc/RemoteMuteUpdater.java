/*
 * Runs on the session handler after MutedStateChannelObserver parses a message. It pushes the
 * peer's audio and video enabled flags into the call controller's remoteAudioEnabled and
 * remoteVideoEnabled values.
 */
package app.calls.webrtc;

import app.calls.control.CallController;

import android.util.Log;

import org.thoughtcrime.securesms.calls.CallService;

public final class RemoteMuteUpdater implements Runnable {
    public final boolean audioEnabled;
    public final boolean videoEnabled;
    public final MutedStateChannelObserver observer;

    public RemoteMuteUpdater(final MutedStateChannelObserver observer, final boolean audioEnabled, final boolean videoEnabled) {
        this.observer = observer;
        this.audioEnabled = audioEnabled;
        this.videoEnabled = videoEnabled;
    }

    @Override
    public void run() {
        final CallMediaSession session = observer.session;
        final CallService callService = session.callService;
        Log.i("CallService", "onRemoteMutedStateChanged: audio=" + audioEnabled + ", video=" + videoEnabled);
        final CallController controller = callService.callController;
        Log.d("t", "updateRemoteMutedState: audio=" + audioEnabled + ", video=" + videoEnabled);
        // Both flags are posted on every update, even when only one of them changed, because every
        // message carries both fields.
        controller.remoteAudioEnabled.postValue(audioEnabled);
        controller.remoteVideoEnabled.postValue(videoEnabled);
    }
}
