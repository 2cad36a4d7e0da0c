// Stand-in for the bundled media library: delivers a forwarded DRM keys event: loaded (0), restored (1) or removed (2).
package playlist;

import android.util.Pair;
import app.data.MediaSourceHolder;
import app.loading.SampleQueue;
import app.loading.TrackInfo;
import app.processing.WorkerHolder;

public final class DrmEventTask implements Runnable {
    public final WorkerHolder forwarder;
    public final Pair period;
    public final int kind;

    public DrmEventTask(WorkerHolder forwarder, Pair period, int kind) {
        this.forwarder = forwarder;
        this.period = period;
        this.kind = kind;
    }

    @Override
    public void run() {
        SampleQueue listener = (SampleQueue) ((MediaSourceHolder) forwarder.second).eventListener;
        int windowIndex = (Integer) period.first;
        TrackInfo id = (TrackInfo) period.second;
        switch (kind) {
            case 0:
                listener.onDrmKeysLoaded(windowIndex, id);
                return;
            case 1:
                listener.onDrmKeysRestored(windowIndex, id);
                return;
            default:
                listener.onDrmKeysRemoved(windowIndex, id);
        }
    }
}
