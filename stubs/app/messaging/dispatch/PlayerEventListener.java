// Stand-in for the bundled media library: the analytics collector; turns source and DRM events into
// analytics events for its listeners.
package app.messaging.dispatch;

import android.os.SystemClock;
import app.drm.DrmEventListener;
import app.source.LoadEventInfo;
import app.source.MediaLoadData;
import app.source.MediaPeriodId;
import app.source.MediaSourceEventListener;
import app.tasks.ListenerInvoker;
import app.tasks.ListenerList;
import java.io.IOException;

/**
 * Each load, upstream-discard and DRM callback becomes an EventTime, stamped with
 * SystemClock.elapsedRealtime and the period id, and a lambda sent to every AnalyticsListener
 * under a fixed flag. Period creation and release only update periodQueue: the newest period
 * becomes the reading period, the first becomes the playing period, and a release clears whichever
 * slot holds that id. sendEvent ignores its eventTime argument, unlike the library's collector,
 * which also keeps the latest event time per flag.
 */
public final class PlayerEventListener implements MediaSourceEventListener, DrmEventListener {
    /** The periods the player is playing and reading. */
    public static final class PeriodQueue {
        public Object playingPeriod;
        public Object readingPeriod;
    }

    public final PeriodQueue periodQueue = new PeriodQueue();
    public final ListenerList listeners = new ListenerList();

    public void addListener(AnalyticsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AnalyticsListener listener) {
        listeners.remove(listener);
    }

    public EventTime generateEventTime(MediaPeriodId mediaPeriodId) {
        return new EventTime(SystemClock.elapsedRealtime(), mediaPeriodId);
    }

    /** Hands the event to every listener; eventFlag records which event it was. */
    public void sendEvent(EventTime eventTime, int eventFlag, ListenerInvoker event) {
        listeners.sendEvent(eventFlag, event);
    }

    @Override
    public void onLoadStarted(int windowIndex, MediaPeriodId id, LoadEventInfo info, MediaLoadData data) {
        EventTime time = generateEventTime(id);
        sendEvent(time, 1000, l -> ((AnalyticsListener) l).onLoadStarted(time, info, data));
    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaPeriodId id, LoadEventInfo info, MediaLoadData data) {
        EventTime time = generateEventTime(id);
        sendEvent(time, 1001, l -> ((AnalyticsListener) l).onLoadCompleted(time, info, data));
    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaPeriodId id, LoadEventInfo info, MediaLoadData data, int reason) {
        EventTime time = generateEventTime(id);
        sendEvent(time, 1002, l -> ((AnalyticsListener) l).onLoadCanceled(time, info, data));
    }

    @Override
    public void onLoadError(int windowIndex, MediaPeriodId id, LoadEventInfo info, MediaLoadData data, IOException error,
            boolean wasCanceled) {
        EventTime time = generateEventTime(id);
        sendEvent(time, 1003, l -> ((AnalyticsListener) l).onLoadError(time, info, data, error, wasCanceled));
    }

    @Override
    public void onMediaPeriodCreated(int windowIndex, MediaPeriodId id) {
        periodQueue.readingPeriod = id;
        if (periodQueue.playingPeriod == null) {
            periodQueue.playingPeriod = id;
        }
    }

    @Override
    public void onMediaPeriodReleased(int windowIndex, MediaPeriodId id) {
        if (id.equals(periodQueue.readingPeriod)) {
            periodQueue.readingPeriod = null;
        }
        if (id.equals(periodQueue.playingPeriod)) {
            periodQueue.playingPeriod = null;
        }
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaPeriodId id, MediaLoadData data) {
        EventTime time = generateEventTime(id);
        sendEvent(time, 1005, l -> ((AnalyticsListener) l).onEvent(time, data));
    }

    @Override
    public void onDrmSessionAcquired(int windowIndex, MediaPeriodId id, int state) {
        EventTime time = generateEventTime(id);
        sendEvent(time, 1022, l -> ((AnalyticsListener) l).onDrmSessionAcquired(time, state));
    }

    @Override
    public void onDrmSessionManagerError(int windowIndex, MediaPeriodId id, Exception error) {
        EventTime time = generateEventTime(id);
        sendEvent(time, 1024, l -> ((AnalyticsListener) l).onDrmSessionManagerError(time, error));
    }

    @Override
    public void onDrmSessionReleased(int windowIndex, MediaPeriodId id) {
        EventTime time = generateEventTime(id);
        sendEvent(time, 1027, l -> ((AnalyticsListener) l).onEvent(time, null));
    }
}
