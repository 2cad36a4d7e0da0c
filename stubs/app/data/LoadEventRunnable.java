// Stand-in for the bundled media library: delivers a forwarded load-started (kind 1) or load-completed (kind 0) event.
package app.data;

import android.util.Pair;
import app.source.LoadEventInfo;
import app.source.MediaLoadData;
import app.source.MediaPeriodId;
import app.source.MediaSourceEventListener;

public final class LoadEventRunnable implements Runnable {
    public final MediaEventForwarder forwarder;
    public final Pair<Integer, MediaPeriodId> period;
    public final LoadEventInfo loadEventInfo;
    public final MediaLoadData mediaLoadData;
    public final int kind;

    public LoadEventRunnable(MediaEventForwarder forwarder, Pair<Integer, MediaPeriodId> period, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData, int kind) {
        this.forwarder = forwarder;
        this.period = period;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
        this.kind = kind;
    }

    @Override
    public void run() {
        MediaSourceEventListener listener = (MediaSourceEventListener) forwarder.host.eventListener;
        if (kind == 1) {
            listener.onLoadStarted(period.first, period.second, loadEventInfo, mediaLoadData);
        } else {
            listener.onLoadCompleted(period.first, period.second, loadEventInfo, mediaLoadData);
        }
    }
}
