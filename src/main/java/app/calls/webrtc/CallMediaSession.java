package app.calls.webrtc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.thoughtcrime.securesms.calls.CallService;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

/**
 * The WebRTC side of one call: local tracks, the peer connection and its two negotiated data
 * channels, one trickling ICE candidates as JSON and one carrying the mute state. Results are
 * posted to handler, on the main thread, and reported to the call service.
 */
public final class CallMediaSession {
    private static final String TAG = "m";
    private static final long ICE_GATHERING_TIMEOUT_MS = 10000;
    private static final long STATS_INTERVAL_MS = 10000;
    private static final int ICE_CHANNEL_ID = 1;
    private static final int MUTED_STATE_CHANNEL_ID = 2;

    public final CallService callService;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AtomicBoolean callEnded = new AtomicBoolean();
    public final PeerConnectionFactory factory;
    public final MediaStream localStream;
    public final AudioTrack localAudioTrack;
    public final VideoTrack localVideoTrack;
    public volatile VideoTrack remoteVideoTrack;
    public volatile PeerConnection peerConnection;
    public DataChannel iceChannel;
    public DataChannel mutedStateChannel;
    /** Set and read on the signaling thread, as is pendingIceCandidates. */
    public boolean iceChannelOpen;
    public volatile boolean mutedStateChannelOpen;
    /** Candidates gathered before the ICE channel opened; null marks the end of candidates. */
    public final ArrayList<IceCandidate> pendingIceCandidates = new ArrayList<>();
    public volatile boolean localDescriptionReady;
    public final CountDownLatch iceGathered = new CountDownLatch(1);
    private final Runnable statsTicker = this::logStats;

    /**
     * Creates the local audio track and a video track, enabled only for a video call.
     */
    public CallMediaSession(CallService callService, boolean video) {
        this.callService = callService;
        this.factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        this.localStream = factory.createLocalMediaStream("stream0");
        this.localAudioTrack = factory.createAudioTrack("audio0", factory.createAudioSource(new MediaConstraints()));
        this.localVideoTrack = factory.createVideoTrack("video0", factory.createVideoSource(false));
        this.localVideoTrack.setEnabled(video);
        localStream.addTrack(localAudioTrack);
        localStream.addTrack(localVideoTrack);
    }

    /**
     * Waits until the peer connection has gathered its candidates; false after the timeout or an
     * interrupt.
     */
    public static boolean awaitIceGathering(CallMediaSession session) {
        try {
            return session.iceGathered.await(ICE_GATHERING_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * One log line about an SDP: its size, media sections and candidate count.
     */
    public static String describeSdp(String label, String sdp) {
        if (sdp == null) {
            return label + ": null";
        }
        ArrayList<String> media = new ArrayList<>();
        int candidates = 0;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                int space = line.indexOf(' ');
                media.add(line.substring(2, space < 0 ? line.length() : space));
            } else if (line.startsWith("a=candidate:")) {
                candidates++;
            }
        }
        return label + ": " + sdp.length() + " chars, media=" + media + ", candidates=" + candidates;
    }

    /**
     * Creates the peer connection and its data channels, once.
     */
    public synchronized void ensurePeerConnection() {
        if (peerConnection != null) {
            return;
        }
        PeerConnection connection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), new RemoteTrackHolder(this));
        DataChannel.Init iceInit = new DataChannel.Init();
        iceInit.negotiated = true;
        iceInit.id = ICE_CHANNEL_ID;
        iceChannel = connection.createDataChannel("iceTrickling", iceInit);
        iceChannel.registerObserver(new IceCandidateChannelObserver(this));
        DataChannel.Init mutedInit = new DataChannel.Init();
        mutedInit.negotiated = true;
        mutedInit.id = MUTED_STATE_CHANNEL_ID;
        mutedStateChannel = connection.createDataChannel("mutedState", mutedInit);
        mutedStateChannel.registerObserver(new MutedStateChannelObserver(this));
        peerConnection = connection;
    }

    /**
     * Starts an outgoing call: adds the local tracks and creates the offer, which is sent once
     * ICE gathering is done.
     */
    public void startOffer() {
        Log.i(TAG, "Starting outgoing call");
        handler.post(new CallSessionTask(this, 3));
        ensurePeerConnection();
        for (AudioTrack audioTrack : localStream.audioTracks) {
            peerConnection.addTrack(audioTrack, Collections.singletonList(localStream.getId()));
        }
        for (VideoTrack videoTrack : localStream.videoTracks) {
            peerConnection.addTrack(videoTrack, Collections.singletonList(localStream.getId()));
        }
        Log.i(TAG, "Total senders (offer): " + peerConnection.getSenders().size());
        onLocalTracksAdded();
        peerConnection.createOffer(new CreateSdpObserver(this, 0), new MediaConstraints());
    }

    /**
     * Applies the callee's answer to the offer.
     */
    public void applyAnswer(String sdp) {
        if (peerConnection == null) {
            callService.onCallFailed("Answer received without a connection");
            return;
        }
        Log.i(TAG, describeSdp("remote answer", sdp));
        peerConnection.setRemoteDescription(new CreateSdpObserver(this, 1), new SessionDescription(SessionDescription.Type.ANSWER, sdp));
    }

    /**
     * Called once the local tracks are on the connection; from then on stats are logged
     * periodically.
     */
    public void onLocalTracksAdded() {
        handler.removeCallbacks(statsTicker);
        handler.postDelayed(statsTicker, STATS_INTERVAL_MS);
    }

    private void logStats() {
        if (callEnded.get()) {
            return;
        }
        new CallSessionTask(this, 4).run();
        handler.postDelayed(statsTicker, STATS_INTERVAL_MS);
    }

    /**
     * Sends a candidate over the ICE channel as {sdpMid, sdpMLineIndex, candidate}; null sends the
     * end-of-candidates text "null".
     */
    public void sendIceCandidate(IceCandidate candidate) {
        String text;
        if (candidate == null) {
            text = "null";
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("sdpMid", candidate.sdpMid);
                json.put("sdpMLineIndex", candidate.sdpMLineIndex);
                json.put("candidate", candidate.sdp);
                text = json.toString();
            } catch (JSONException e) {
                Log.e(TAG, "Failed to encode ICE candidate", e);
                return;
            }
        }
        Log.d(TAG, "Sending ICE candidate: " + text);
        send(iceChannel, text);
    }

    /**
     * Tells the other side which local tracks are enabled, when the mute-state channel is open.
     */
    public void sendMutedState(boolean audioEnabled, boolean videoEnabled) {
        if (!mutedStateChannelOpen) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("audioEnabled", audioEnabled);
            json.put("videoEnabled", videoEnabled);
            send(mutedStateChannel, json.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Failed to encode muted state", e);
        }
    }

    /**
     * Enables or disables the local tracks and tells the other side.
     */
    public void setLocalMediaEnabled(boolean audioEnabled, boolean videoEnabled) {
        localAudioTrack.setEnabled(audioEnabled);
        localVideoTrack.setEnabled(videoEnabled);
        sendMutedState(audioEnabled, videoEnabled);
    }

    private static void send(DataChannel channel, String text) {
        if (channel == null || !channel.send(new DataChannel.Buffer(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), false))) {
            Log.w(TAG, "Data channel not open, dropped: " + text);
        }
    }

    /**
     * Ends the session: stops stats, closes the channels and the connection, and ends the tracks.
     */
    public synchronized void release() {
        if (callEnded.getAndSet(true)) {
            return;
        }
        handler.removeCallbacks(statsTicker);
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection.dispose();
            peerConnection = null;
        }
        localStream.dispose();
        factory.dispose();
        Log.i(TAG, "Media session released");
    }
}
