// Stand-in for the bundled media library: delivers a forwarded period event: created (0), released (1) or DRM session released (2).
package app.data;

import android.util.Pair;
import app.drm.DrmEventListener;
import app.source.MediaPeriodId;
import app.source.MediaSourceEventListener;

public final class MediaPeriodRunnable implements Runnable {
    public final MediaEventForwarder forwarder;
    public final Pair<Integer, MediaPeriodId> period;
    public final int kind;

    public MediaPeriodRunnable(MediaEventForwarder forwarder, Pair<Integer, MediaPeriodId> period, int kind) {
        this.forwarder = forwarder;
        this.period = period;
        this.kind = kind;
    }

    @Override
    public void run() {
        Object listener = forwarder.host.eventListener;
        switch (kind) {
            case 0:
                ((MediaSourceEventListener) listener).onMediaPeriodCreated(period.first, period.second);
                return;
            case 1:
                ((MediaSourceEventListener) listener).onMediaPeriodReleased(period.first, period.second);
                return;
            default:
                ((DrmEventListener) listener).onDrmSessionReleased(period.first, period.second);
        }
    }
}
