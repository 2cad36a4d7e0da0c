// Stand-in for the bundled media library: delivers a forwarded load-canceled event.
package app.data;

import android.util.Pair;
import app.source.LoadEventInfo;
import app.source.MediaLoadData;
import app.source.MediaPeriodId;
import app.source.MediaSourceEventListener;

public final class LoadCanceledRunnable implements Runnable {
    public final MediaEventForwarder forwarder;
    public final Pair<Integer, MediaPeriodId> period;
    public final LoadEventInfo loadEventInfo;
    public final MediaLoadData mediaLoadData;
    public final int reason;
    public final int kind;

    public LoadCanceledRunnable(MediaEventForwarder forwarder, Pair<Integer, MediaPeriodId> period, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData, int reason, int kind) {
        this.forwarder = forwarder;
        this.period = period;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
        this.reason = reason;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((MediaSourceEventListener) forwarder.host.eventListener)
                .onLoadCanceled(period.first, period.second, loadEventInfo, mediaLoadData, reason);
    }
}
