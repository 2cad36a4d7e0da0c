/*
 * Handles the data channel that carries mute state between peers. Each message is UTF-8 JSON with
 * boolean audioEnabled and videoEnabled fields. The parsed values are posted to the session
 * handler as a RemoteMuteUpdater, and bad JSON is only logged. When the channel opens, the local
 * track state is sent at once so the peer starts with current values.
 */
package app.calls.webrtc;

import android.util.Log;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;

public final class MutedStateChannelObserver implements DataChannel.Observer {
    public final CallMediaSession session;

    public MutedStateChannelObserver(final CallMediaSession session) {
        this.session = session;
    }

    @Override
    public void onBufferedAmountChange(final long amount) {
    }

    @Override
    public void onMessage(final DataChannel.Buffer buffer) {
        final byte[] array = new byte[buffer.data.remaining()];
        buffer.data.get(array);
        final String s = new String(array, StandardCharsets.UTF_8);
        Log.d("m", "Received muted state: ".concat(s));
        try {
            final JSONObject jsonObject = new JSONObject(s);
            final boolean audioEnabled = jsonObject.getBoolean("audioEnabled");
            final boolean videoEnabled = jsonObject.getBoolean("videoEnabled");
            // The update runs later on the session handler, not inside this channel callback.
            session.handler.post(new RemoteMuteUpdater(this, audioEnabled, videoEnabled));
        }
        catch (final JSONException ex) {
            Log.e("m", "Failed to parse muted state JSON", ex);
        }
    }

    @Override
    public void onStateChange() {
        final DataChannel.State state = this.session.mutedStateChannel.state();
        Log.i("m", "mutedState channel state: " + state);
        if (state == DataChannel.State.OPEN) {
            this.session.mutedStateChannelOpen = true;
            // A missing track counts as disabled; for example, a session with no video track sends
            // videoEnabled false.
            final boolean audioEnabled = session.localAudioTrack != null && session.localAudioTrack.enabled();
            session.sendMutedState(audioEnabled, session.localVideoTrack != null && session.localVideoTrack.enabled());
        }
        else if (state == DataChannel.State.CLOSED) {
            this.session.mutedStateChannelOpen = false;
        }
    }
}
