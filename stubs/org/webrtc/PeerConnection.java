// Stands in for org.webrtc (WebRTC for Android, which no registry serves): a small in-process
// replacement. Peer connections in one process exchange SDP offers and answers, ICE candidates and
// data-channel messages; there is no audio or video.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One side of a call. Its SDP lists a data section and one section per added track, with ICE
 * credentials; after setLocalDescription it gathers one host candidate on a port of the
 * in-process network. It connects to the connection whose candidate it learns (from the remote
 * SDP or addIceCandidate) once each holds the other's description; negotiated data channels with
 * the same id then open and carry messages. Observer calls run on the signaling thread.
 */
public class PeerConnection {
    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum PeerConnectionState {
        NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED
    }

    /**
     * The library's SignalingState also has HAVE_LOCAL_PRANSWER and HAVE_REMOTE_PRANSWER; this
     * enum lacks them, so provisional answers cannot be represented.
     */
    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED
    }

    /** A STUN or TURN server; the in-process network needs none. */
    public static class IceServer {
        public final List<String> urls;

        public IceServer(List<String> urls) {
            this.urls = urls;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /**
     * The library's observer also has callbacks for signaling state, ICE connection state, data
     * channels opened by the other side and more, and gives onConnectionChange and onAddTrack
     * empty defaults; this one has only these four methods, and all four must be implemented.
     */
    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceGatheringChange(IceGatheringState newState);

        void onConnectionChange(PeerConnectionState newState);

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    /** One m= section: its kind, mid, direction and the msid of the track it sends. */
    private static final class Section {
        final String kind;
        String mid;
        String direction;
        String msid;

        Section(String kind) {
            this.kind = kind;
        }
    }

    private static final class Parsed {
        final List<Section> sections = new ArrayList<>();
        final List<String> candidates = new ArrayList<>();
        String ufrag;
    }

    private static final SecureRandom random = new SecureRandom();
    private static final long PRIORITY = 2122260223L;

    private final Observer observer;
    private final long sessionId;
    private final String ufrag;
    private final String pwd;
    private final String fingerprint;
    private final List<RtpSender> senders = new ArrayList<>();
    private final Map<Integer, DataChannel> channels = new LinkedHashMap<>();
    private final List<IceCandidate> localCandidates = new ArrayList<>();
    private final Set<Integer> remotePorts = new LinkedHashSet<>();
    private int sdpVersion = 1;
    private int port = -1;
    private List<Section> localSections;
    private SessionDescription.Type localType;
    private List<Section> remoteSections;
    private SessionDescription remoteDescription;
    private String remoteUfrag;
    private PeerConnection peer;
    private boolean closed;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceGatheringState gatheringState = IceGatheringState.NEW;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        // The configuration, and so its ICE servers, is ignored; the library would use those
        // servers to gather server-reflexive and relay candidates besides host ones.
        this.observer = observer;
        this.sessionId = random.nextLong() & Long.MAX_VALUE;
        this.ufrag = randomText(4);
        this.pwd = randomText(24);
        StringBuilder print = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            print.append(i == 0 ? "" : ":").append(String.format(Locale.ROOT, "%02X", random.nextInt(256)));
        }
        this.fingerprint = print.toString();
    }

    private static String randomText(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    /** Offers a data section and one section per added track. */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        synchronized (Network.LOCK) {
            if (closed) {
                Network.post(() -> sdpObserver.onCreateFailure("PeerConnection is closed."));
                return;
            }
            // The constraints argument is ignored. An application section is always offered first,
            // even when no data channel exists, whereas the library adds one only after a data
            // channel has been created.
            List<Section> sections = new ArrayList<>();
            Section data = new Section("application");
            data.mid = "0";
            sections.add(data);
            for (RtpSender sender : senders) {
                Section media = new Section(sender.track().kind());
                media.mid = String.valueOf(sections.size());
                media.direction = "sendrecv";
                media.msid = msid(sender);
                sections.add(media);
            }
            SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, render(sections, "actpass", false));
            Network.post(() -> sdpObserver.onCreateSuccess(offer));
        }
    }

    /** Answers each section of the remote offer, sending a local track of the same kind where there is one. */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        synchronized (Network.LOCK) {
            if (closed || signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                String error = closed ? "PeerConnection is closed." : "CreateAnswer called in wrong state: " + signalingState;
                Network.post(() -> sdpObserver.onCreateFailure(error));
                return;
            }
            // The constraints argument is ignored here too.
            List<Section> sections = new ArrayList<>();
            List<RtpSender> unused = new ArrayList<>(senders);
            for (Section offered : remoteSections) {
                Section answer = new Section(offered.kind);
                answer.mid = offered.mid;
                if (!"application".equals(offered.kind)) {
                    RtpSender sender = null;
                    for (RtpSender candidate : unused) {
                        if (candidate.track().kind().equals(offered.kind)) {
                            sender = candidate;
                            break;
                        }
                    }
                    boolean remoteSends = "sendrecv".equals(offered.direction) || "sendonly".equals(offered.direction);
                    boolean remoteReceives = "sendrecv".equals(offered.direction) || "recvonly".equals(offered.direction);
                    if (sender != null && remoteReceives) {
                        unused.remove(sender);
                        answer.msid = msid(sender);
                        answer.direction = remoteSends ? "sendrecv" : "sendonly";
                    } else {
                        answer.direction = remoteSends ? "recvonly" : "inactive";
                    }
                }
                sections.add(answer);
            }
            SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, render(sections, "active", false));
            Network.post(() -> sdpObserver.onCreateSuccess(answer));
        }
    }

    private static String msid(RtpSender sender) {
        String stream = sender.getStreams().isEmpty() ? "-" : sender.getStreams().get(0);
        return stream + " " + sender.track().id();
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        synchronized (Network.LOCK) {
            Parsed parsed = parse(description.description);
            String error = null;
            if (closed) {
                error = "PeerConnection is closed.";
            } else if (parsed == null) {
                error = "Failed to parse SessionDescription.";
            } else if (description.type == SessionDescription.Type.ANSWER && signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                error = "Failed to set local answer sdp: Called in wrong state: " + signalingState;
            } else if (description.type == SessionDescription.Type.OFFER && signalingState == SignalingState.HAVE_REMOTE_OFFER) {
                error = "Failed to set local offer sdp: Called in wrong state: " + signalingState;
            }
            if (error != null) {
                String message = error;
                Network.post(() -> sdpObserver.onSetFailure(message));
                return;
            }
            localSections = parsed.sections;
            localType = description.type;
            signalingState = description.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE;
            sdpVersion++;
            Network.post(sdpObserver::onSetSuccess);
            gather();
            tryConnect();
        }
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        synchronized (Network.LOCK) {
            Parsed parsed = parse(description.description);
            String error = null;
            if (closed) {
                error = "PeerConnection is closed.";
            } else if (parsed == null) {
                error = "Failed to parse SessionDescription.";
            } else if (description.type == SessionDescription.Type.ANSWER && signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                error = "Failed to set remote answer sdp: Called in wrong state: " + signalingState;
            } else if (description.type == SessionDescription.Type.OFFER && signalingState == SignalingState.HAVE_LOCAL_OFFER) {
                error = "Failed to set remote offer sdp: Called in wrong state: " + signalingState;
            }
            if (error != null) {
                String message = error;
                Network.post(() -> sdpObserver.onSetFailure(message));
                return;
            }
            remoteDescription = description;
            remoteSections = parsed.sections;
            remoteUfrag = parsed.ufrag;
            for (String candidate : parsed.candidates) {
                int candidatePort = candidatePort(candidate);
                if (candidatePort >= 0) {
                    remotePorts.add(candidatePort);
                }
            }
            signalingState = description.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE;
            Network.post(sdpObserver::onSetSuccess);
            for (Section section : parsed.sections) {
                boolean sends = "sendrecv".equals(section.direction) || "sendonly".equals(section.direction);
                if (section.msid == null || !sends) {
                    continue;
                }
                String[] ids = section.msid.split(" ");
                String trackId = ids.length > 1 ? ids[1] : ids[0];
                MediaStreamTrack track;
                MediaStream stream = new MediaStream(ids[0]);
                if (MediaStreamTrack.VIDEO_TRACK_KIND.equals(section.kind)) {
                    VideoTrack video = new VideoTrack(trackId);
                    stream.addTrack(video);
                    track = video;
                } else {
                    AudioTrack audio = new AudioTrack(trackId);
                    stream.addTrack(audio);
                    track = audio;
                }
                RtpReceiver receiver = new RtpReceiver(track);
                Network.post(() -> observer.onAddTrack(receiver, new MediaStream[] {stream}));
            }
            tryConnect();
        }
    }

    public SessionDescription getLocalDescription() {
        synchronized (Network.LOCK) {
            if (localSections == null) {
                return null;
            }
            return new SessionDescription(localType, render(localSections, localType == SessionDescription.Type.OFFER ? "actpass" : "active", true));
        }
    }

    /** Adds a candidate of the other side; false before a remote description or for an unreadable one. */
    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (Network.LOCK) {
            int candidatePort = candidatePort(candidate.sdp);
            if (closed || remoteDescription == null || candidatePort < 0) {
                return false;
            }
            remotePorts.add(candidatePort);
            tryConnect();
            return true;
        }
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        synchronized (Network.LOCK) {
            if (closed) {
                throw new IllegalStateException("PeerConnection is closed.");
            }
            RtpSender sender = new RtpSender("s" + Network.newId(), track, new ArrayList<>(streamIds));
            senders.add(sender);
            return sender;
        }
    }

    public List<RtpSender> getSenders() {
        synchronized (Network.LOCK) {
            return new ArrayList<>(senders);
        }
    }

    /**
     * Creates a data channel. Negotiated channels take the given id; the other side must create
     * one with the same id.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        synchronized (Network.LOCK) {
            // For channels that are not negotiated, the library picks even or odd ids by DTLS role
            // and announces the channel, so the other side receives it through onDataChannel. Here
            // the id is the first free number counting up from the number of channels. Such a
            // channel opens only if the other side has created one with the same id.
            int id = init.negotiated ? init.id : channels.size();
            while (!init.negotiated && channels.containsKey(id)) {
                id++;
            }
            DataChannel channel = new DataChannel(this, label, id);
            channels.put(id, channel);
            if (peer != null) {
                link(channel, peer.channels.get(id));
            }
            return channel;
        }
    }

    /** Delivers a report of the candidates, the candidate pair, the transport and the data channels. */
    public void getStats(RTCStatsCollectorCallback callback) {
        synchronized (Network.LOCK) {
            long now = System.currentTimeMillis() * 1000;
            Map<String, RTCStats> stats = new LinkedHashMap<>();
            long bytesSent = 0;
            long bytesReceived = 0;
            int opened = 0;
            int closedChannels = 0;
            for (DataChannel channel : channels.values()) {
                bytesSent += channel.bytesSent;
                bytesReceived += channel.bytesReceived;
                DataChannel.State state = channel.state();
                if (state == DataChannel.State.OPEN) {
                    opened++;
                } else if (state == DataChannel.State.CLOSED) {
                    closedChannels++;
                }
                Map<String, Object> members = new LinkedHashMap<>();
                members.put("label", channel.label());
                members.put("dataChannelIdentifier", channel.id());
                members.put("state", state.name().toLowerCase(Locale.ROOT));
                members.put("messagesSent", channel.messagesSent);
                members.put("bytesSent", channel.bytesSent);
                members.put("messagesReceived", channel.messagesReceived);
                members.put("bytesReceived", channel.bytesReceived);
                stats.put("D" + channel.id(), new RTCStats(now, "data-channel", "D" + channel.id(), members));
            }
            Map<String, Object> connection = new LinkedHashMap<>();
            connection.put("dataChannelsOpened", opened);
            connection.put("dataChannelsClosed", closedChannels);
            stats.put("P", new RTCStats(now, "peer-connection", "P", connection));
            for (RtpSender sender : senders) {
                Map<String, Object> members = new LinkedHashMap<>();
                members.put("trackIdentifier", sender.track().id());
                members.put("kind", sender.track().kind());
                stats.put("SO" + sender.id(), new RTCStats(now, "media-source", "SO" + sender.id(), members));
            }
            String localId = null;
            if (port >= 0) {
                localId = "I" + port;
                stats.put(localId, candidateStats(now, "local-candidate", localId, port));
            }
            String selectedPair = null;
            for (int remotePort : remotePorts) {
                String remoteId = "I" + remotePort;
                stats.put(remoteId, candidateStats(now, "remote-candidate", remoteId, remotePort));
                if (localId == null) {
                    continue;
                }
                boolean selected = peer != null && peer.port == remotePort;
                String pairId = "CP" + localId + "_" + remoteId;
                Map<String, Object> members = new LinkedHashMap<>();
                members.put("transportId", "T01");
                members.put("localCandidateId", localId);
                members.put("remoteCandidateId", remoteId);
                members.put("state", selected ? "succeeded" : (closed ? "failed" : "in-progress"));
                members.put("nominated", selected);
                members.put("bytesSent", selected ? bytesSent : 0L);
                members.put("bytesReceived", selected ? bytesReceived : 0L);
                stats.put(pairId, new RTCStats(now, "candidate-pair", pairId, members));
                if (selected) {
                    selectedPair = pairId;
                }
            }
            Map<String, Object> transport = new LinkedHashMap<>();
            if (selectedPair != null) {
                transport.put("selectedCandidatePairId", selectedPair);
            }
            transport.put("dtlsState", peer != null ? "connected" : (closed ? "closed" : "new"));
            transport.put("bytesSent", bytesSent);
            transport.put("bytesReceived", bytesReceived);
            stats.put("T01", new RTCStats(now, "transport", "T01", transport));
            RTCStatsReport report = new RTCStatsReport(now, stats);
            Network.post(() -> callback.onStatsDelivered(report));
        }
    }

    private static RTCStats candidateStats(long now, String type, String id, int candidatePort) {
        Map<String, Object> members = new LinkedHashMap<>();
        members.put("transportId", "T01");
        members.put("address", Network.HOST);
        members.put("port", candidatePort);
        members.put("protocol", "udp");
        members.put("candidateType", "host");
        members.put("priority", PRIORITY);
        return new RTCStats(now, type, id, members);
    }

    /** Closes the connection and its data channels; the other side sees DISCONNECTED. */
    public void close() {
        synchronized (Network.LOCK) {
            if (closed) {
                return;
            }
            closed = true;
            signalingState = SignalingState.CLOSED;
            for (DataChannel channel : channels.values()) {
                channel.close();
            }
            if (port >= 0) {
                Network.unbind(port);
            }
            PeerConnection other = peer;
            peer = null;
            setConnectionState(PeerConnectionState.CLOSED);
            if (other != null) {
                other.peer = null;
                other.setConnectionState(PeerConnectionState.DISCONNECTED);
            }
        }
    }

    public void dispose() {
        close();
    }

    /** Gathers the host candidate once. Called with Network.LOCK held. */
    private void gather() {
        if (gatheringState != IceGatheringState.NEW) {
            return;
        }
        port = Network.bind(this);
        gatheringState = IceGatheringState.GATHERING;
        Network.post(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING));
        IceCandidate candidate = new IceCandidate("0", 0, "candidate:" + port + " 1 udp " + PRIORITY + " " + Network.HOST + " " + port + " typ host generation 0 ufrag " + ufrag);
        localCandidates.add(candidate);
        Network.post(() -> observer.onIceCandidate(candidate));
        gatheringState = IceGatheringState.COMPLETE;
        Network.post(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
    }

    /**
     * Connects to the connection behind a known remote candidate when each side holds the other's
     * description. Called with Network.LOCK held.
     */
    private void tryConnect() {
        // There are no ICE connectivity checks and no DTLS handshake. The two sides pair when each
        // one's remote ufrag matches the other's own ufrag, and CONNECTING and CONNECTED are
        // posted back to back.
        if (peer != null || closed || localSections == null || remoteUfrag == null || port < 0) {
            return;
        }
        for (int remotePort : remotePorts) {
            PeerConnection other = Network.find(remotePort);
            if (other == null || other == this || other.closed || other.peer != null || other.localSections == null) {
                continue;
            }
            if (remoteUfrag.equals(other.ufrag) && ufrag.equals(other.remoteUfrag)) {
                peer = other;
                other.peer = this;
                setConnectionState(PeerConnectionState.CONNECTING);
                other.setConnectionState(PeerConnectionState.CONNECTING);
                setConnectionState(PeerConnectionState.CONNECTED);
                other.setConnectionState(PeerConnectionState.CONNECTED);
                for (DataChannel channel : channels.values()) {
                    link(channel, other.channels.get(channel.id()));
                }
                return;
            }
        }
    }

    private static void link(DataChannel channel, DataChannel other) {
        if (other == null || channel.state() != DataChannel.State.CONNECTING || other.state() != DataChannel.State.CONNECTING) {
            return;
        }
        channel.remote = other;
        other.remote = channel;
        channel.setState(DataChannel.State.OPEN);
        other.setState(DataChannel.State.OPEN);
    }

    private void setConnectionState(PeerConnectionState state) {
        if (connectionState == state) {
            return;
        }
        connectionState = state;
        Network.post(() -> observer.onConnectionChange(state));
    }

    private String render(List<Section> sections, String setup, boolean withCandidates) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(' ').append(sdpVersion).append(" IN IP4 ").append(Network.HOST).append("\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        sdp.append("a=group:BUNDLE");
        for (Section section : sections) {
            sdp.append(' ').append(section.mid);
        }
        sdp.append("\r\n");
        boolean first = true;
        for (Section section : sections) {
            boolean data = "application".equals(section.kind);
            if (data) {
                sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
            } else {
                sdp.append("m=").append(section.kind).append(" 9 UDP/TLS/RTP/SAVPF ").append("audio".equals(section.kind) ? "111" : "96").append("\r\n");
            }
            sdp.append("c=IN IP4 0.0.0.0\r\n");
            sdp.append("a=ice-ufrag:").append(ufrag).append("\r\n");
            sdp.append("a=ice-pwd:").append(pwd).append("\r\n");
            sdp.append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n");
            sdp.append("a=setup:").append(setup).append("\r\n");
            sdp.append("a=mid:").append(section.mid).append("\r\n");
            if (first && withCandidates) {
                for (IceCandidate candidate : localCandidates) {
                    sdp.append("a=").append(candidate.sdp).append("\r\n");
                }
                if (gatheringState == IceGatheringState.COMPLETE) {
                    sdp.append("a=end-of-candidates\r\n");
                }
            }
            first = false;
            if (data) {
                sdp.append("a=sctp-port:5000\r\n");
                continue;
            }
            sdp.append("a=").append(section.direction).append("\r\n");
            if (section.msid != null) {
                sdp.append("a=msid:").append(section.msid).append("\r\n");
            }
            sdp.append("a=rtcp-mux\r\n");
            sdp.append("audio".equals(section.kind) ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n");
        }
        return sdp.toString();
    }

    /** Reads sections, ICE ufrag and candidates; null when the text is not such an SDP. */
    private static Parsed parse(String sdp) {
        if (sdp == null || !sdp.startsWith("v=0")) {
            return null;
        }
        Parsed parsed = new Parsed();
        Section section = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                int space = line.indexOf(' ');
                section = new Section(line.substring(2, space < 0 ? line.length() : space));
                parsed.sections.add(section);
            } else if (line.startsWith("a=ice-ufrag:")) {
                if (parsed.ufrag == null) {
                    parsed.ufrag = line.substring("a=ice-ufrag:".length());
                }
            } else if (line.startsWith("a=candidate:")) {
                parsed.candidates.add(line.substring(2));
            } else if (section != null && line.startsWith("a=mid:")) {
                section.mid = line.substring("a=mid:".length());
            } else if (section != null && line.startsWith("a=msid:")) {
                section.msid = line.substring("a=msid:".length());
            } else if (section != null && (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive"))) {
                section.direction = line.substring(2);
            }
        }
        if (parsed.ufrag == null || parsed.sections.isEmpty()) {
            return null;
        }
        return parsed;
    }

    /** The port of a "candidate:..." line, or -1. */
    private static int candidatePort(String candidate) {
        if (candidate == null) {
            return -1;
        }
        String[] fields = candidate.trim().split(" ");
        if (fields.length < 6 || !fields[0].startsWith("candidate:")) {
            return -1;
        }
        try {
            return Integer.parseInt(fields[5]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
