// Stands in for org.webrtc (WebRTC for Android, which no registry serves): a small in-process
// replacement. Peer connections in one process exchange SDP offers and answers, ICE candidates and
// data-channel messages; there is no audio or video.
package org.webrtc;

import java.util.Collections;
import java.util.List;

/** Sends one local track in one media section. */
public class RtpSender {
    private final String id;
    private final MediaStreamTrack track;
    private final List<String> streamIds;

    RtpSender(String id, MediaStreamTrack track, List<String> streamIds) {
        this.id = id;
        this.track = track;
        this.streamIds = Collections.unmodifiableList(streamIds);
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public List<String> getStreams() {
        return streamIds;
    }

    @Override
    public String toString() {
        return "RtpSender[" + id + " " + track.kind() + " " + track.id() + "]";
    }
}
