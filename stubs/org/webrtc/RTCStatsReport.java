// Stands in for org.webrtc (WebRTC for Android, which no registry serves): a small in-process
// replacement. Peer connections in one process exchange SDP offers and answers, ICE candidates and
// data-channel messages; there is no audio or video.
package org.webrtc;

import java.util.Collections;
import java.util.Map;

/** Stats of a peer connection at one moment, by stats id. */
public class RTCStatsReport {
    private final long timestampUs;
    private final Map<String, RTCStats> stats;

    public RTCStatsReport(long timestampUs, Map<String, RTCStats> stats) {
        this.timestampUs = timestampUs;
        this.stats = Collections.unmodifiableMap(stats);
    }

    public Map<String, RTCStats> getStatsMap() {
        return stats;
    }

    @Override
    public String toString() {
        return "{ timestampUs: " + timestampUs + ", stats: " + stats.values() + " }";
    }
}
