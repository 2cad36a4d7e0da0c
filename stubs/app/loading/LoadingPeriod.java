// Stand-in for the bundled media library: a period loaded progressively from one stream.
package app.loading;

import app.extractor.SeekInfo;

public final class LoadingPeriod {
    /** Told when the duration or seekability becomes known. */
    public interface Listener {
        void onSourceInfoRefreshed(long durationUs, boolean isSeekable, boolean isLive);
    }

    public final Listener listener;
    public SeekInfo seekInfo;
    /** Stream headers (such as ICY metadata), or null. */
    public Object headers;
    public long durationUs = -9223372036854775807L;
    /** Whether the stream length is known. */
    public boolean lengthKnown;
    public boolean live;
    public int dataType = 1;
    public boolean prepared;

    public LoadingPeriod(Listener listener) {
        this.listener = listener;
    }

    /** Marks the period prepared. */
    public void finishPrepare() {
        prepared = true;
    }
}
