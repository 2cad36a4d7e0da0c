// Stand-in for the bundled media library: delivers a forwarded load event: started (0), completed (1) or canceled (2).
package playlist;

import android.util.Pair;
import app.data.MediaSourceHolder;
import app.loading.DataSpec;
import app.loading.SampleQueue;
import app.loading.TrackInfo;
import app.processing.WorkerHolder;
import app.source.MediaLoadData;

public final class LoadEventTask implements Runnable {
    public final WorkerHolder forwarder;
    public final Pair period;
    public final DataSpec load;
    public final MediaLoadData data;
    public final int kind;

    public LoadEventTask(WorkerHolder forwarder, Pair period, DataSpec load, MediaLoadData data, int kind) {
        this.forwarder = forwarder;
        this.period = period;
        this.load = load;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void run() {
        SampleQueue listener = (SampleQueue) ((MediaSourceHolder) forwarder.second).eventListener;
        int windowIndex = (Integer) period.first;
        TrackInfo id = (TrackInfo) period.second;
        switch (kind) {
            case 0:
                listener.onLoadStarted(windowIndex, id, load, data);
                return;
            case 1:
                listener.onLoadCompleted(windowIndex, id, load, data);
                return;
            default:
                listener.onLoadCanceled(windowIndex, id, load, data);
        }
    }
}
