// Stand-in for the bundled media library: the cues of one subtitle document, queried by time.
package cues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import webvtt.CueEntry;

public final class CueList implements subtitle.Subtitle {
    public final List<CueEntry> cues;
    /** Number of documents the cues came from. */
    public final int documentCount;
    private final long[] eventTimesUs;

    public CueList(List<CueEntry> cues, int documentCount) {
        this.cues = Collections.unmodifiableList(new ArrayList<>(cues));
        this.documentCount = documentCount;
        TreeSet<Long> times = new TreeSet<>();
        for (CueEntry cue : cues) {
            times.add(cue.startTimeUs);
            times.add(cue.endTimeUs);
        }
        eventTimesUs = new long[times.size()];
        int i = 0;
        for (Long time : times) {
            eventTimesUs[i++] = time;
        }
    }

    @Override
    public int a(long timeUs) {
        for (int i = 0; i < eventTimesUs.length; i++) {
            if (eventTimesUs[i] > timeUs) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long c(int index) {
        return eventTimesUs[index];
    }

    @Override
    public int i() {
        return eventTimesUs.length;
    }

    /** Returns the texts of the cues that are showing at timeUs, in document order. */
    @Override
    public List e(long timeUs) {
        List<CharSequence> showing = new ArrayList<>();
        for (CueEntry cue : cues) {
            if (cue.startTimeUs <= timeUs && timeUs < cue.endTimeUs) {
                showing.add(cue.text);
            }
        }
        return showing;
    }
}
