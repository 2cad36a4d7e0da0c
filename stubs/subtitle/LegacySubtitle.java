// Stand-in for the bundled media library: a parsed subtitle in the older time-indexed form.
package subtitle;

import java.util.List;

public final class LegacySubtitle implements subtitle.Subtitle {
    public final subtitle.Subtitle cues;

    public LegacySubtitle(subtitle.Subtitle cues) {
        this.cues = cues;
    }

    @Override
    public int a(long timeUs) {
        return cues.a(timeUs);
    }

    @Override
    public long c(int index) {
        return cues.c(index);
    }

    @Override
    public int i() {
        return cues.i();
    }

    @Override
    public List e(long timeUs) {
        return cues.e(timeUs);
    }
}
