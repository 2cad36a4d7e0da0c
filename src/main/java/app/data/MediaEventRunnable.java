/*
 * Defers an onLoadError call. It stores a target, up to three payload objects, the IOException and
 * the cancelled flag, and run() uses kind to pick which listener shape receives them.
 */
package app.data;

import android.util.Pair;

import app.loading.SampleQueue;
import app.loading.DataSpec;
import app.loading.SampleQueue;
import app.loading.TrackInfo;
import app.messaging.dispatch.PlayerEventListener;
import app.periods.MediaPeriodWrapper;
import app.processing.WorkerHolder;
import app.source.LoadEventInfo;
import app.source.MediaLoadData;
import app.source.MediaPeriodId;

import java.io.IOException;

public final class MediaEventRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object target;
    public final Object third;
    public final IOException exception;
    public final boolean cancelled;

    public MediaEventRunnable(Object target, Object first, Object second, Object third, IOException exception, boolean cancelled, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.exception = exception;
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        switch (kind) {
            // Every kind other than 0 and 1 lands here. The target's second field must be a
            // MediaSourceHolder whose listener is a SampleQueue, and first must be a Pair of
            // window index and track info.
            default:
                ((SampleQueue) ((MediaSourceHolder) ((WorkerHolder) this.target).second).eventListener).onLoadError((Integer) ((Pair<?,?>) first).first, (TrackInfo) ((Pair<?,?>) first).second, (DataSpec) second, (MediaLoadData) third, exception, cancelled);
                break;
            case 1:
                // Here first is the SampleQueue itself, and the window index and id come from the
                // wrapper rather than from a Pair.
                MediaPeriodWrapper mediaPeriodWrapper = (MediaPeriodWrapper) target;
                ((SampleQueue) first).onLoadError(mediaPeriodWrapper.windowIndex, (TrackInfo) mediaPeriodWrapper.mediaPeriodId, (DataSpec) second, (MediaLoadData) third, exception, cancelled);
                break;
            case 0:
                // Posted by MediaEventForwarder.onLoadError, so first is its translated Pair of
                // window index and period id.
                MediaEventForwarder mediaEventForwarder = (MediaEventForwarder) target;
                ((PlayerEventListener) mediaEventForwarder.host.eventListener).onLoadError((Integer) ((Pair<?,?>) first).first, (MediaPeriodId) ((Pair<?,?>) first).second, (LoadEventInfo) second, (MediaLoadData) third, exception, cancelled);
                break;
        }
    }
}
