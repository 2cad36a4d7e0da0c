/*
 * Handles the data channel that carries trickled ICE candidates between peers. Each incoming
 * message is UTF-8 JSON that is turned into an IceCandidate and added to the peer connection. The
 * text null, or JSON that fails to parse, is logged as the end-of-candidates signal. When the
 * channel opens, candidates buffered in the session's pendingIceCandidates are sent and the list
 * is emptied, and iceChannelOpen follows the open and closed states.
 */
package app.calls.webrtc;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;

public final class IceCandidateChannelObserver implements DataChannel.Observer {
    public final CallMediaSession session;

    public IceCandidateChannelObserver(final CallMediaSession session) {
        this.session = session;
    }

    @Override
    public void onBufferedAmountChange(final long amount) {
    }

    @Override
    public void onMessage(final DataChannel.Buffer buffer) {
        // Copies the buffer's remaining bytes; get advances the buffer position by that many
        // bytes.
        final byte[] array = new byte[buffer.data.remaining()];
        buffer.data.get(array);
        final String s = new String(array, StandardCharsets.UTF_8);
        Log.d("m", "Received ICE candidate: ".concat(s));
        IceCandidate iceCandidate = null;
        if (!s.equals("null")) {
            try {
                final JSONObject jsonObject = new JSONObject(s);
                final String sdpMid = jsonObject.getString("sdpMid");
                final int sdpMLineIndex = jsonObject.getInt("sdpMLineIndex");
                final String candidate = jsonObject.getString("candidate");
                iceCandidate = new IceCandidate(sdpMid, sdpMLineIndex, candidate);
            }
            catch (final JSONException ex) {
                Log.e("m", "Failed to parse ICE candidate JSON", ex);
            }
        }
        if (iceCandidate != null) {
            session.peerConnection.addIceCandidate(iceCandidate);
        }
        else {
            Log.i("m", "Received end-of-candidates signal");
        }
    }

    @Override
    public void onStateChange() {
        final DataChannel.State state = this.session.iceChannel.state();
        Log.i("m", "ICE Trickling channel state: " + state);
        if (state == DataChannel.State.OPEN) {
            this.session.iceChannelOpen = true;
            final ArrayList<IceCandidate> list = session.pendingIceCandidates;
            Log.i("m", "Flushing " + list.size() + " buffered ICE candidates");
            final Iterator<IceCandidate> iterator = list.iterator();
            while (iterator.hasNext()) {
                session.sendIceCandidate(iterator.next());
            }
            // Cleared after the loop, so each buffered candidate is sent exactly once. Nothing may
            // add to this list while the loop runs, or the ArrayList iterator throws a
            // ConcurrentModificationException.
            list.clear();
        }
        else if (state == DataChannel.State.CLOSED) {
            this.session.iceChannelOpen = false;
        }
    }
}
