/*
 * Relays media-load and DRM callbacks raised for one child source to the host's listener, after
 * translating each callback's period id and window index into the host's combined space. Every
 * callback runs toMediaPeriodPair first. When that returns null, the event belongs to no period of
 * windowHolder and is dropped. Otherwise a runnable carrying the translated pair is posted to the
 * host's eventHandler, so delivery is handed to that handler rather than made inside the callback.
 * Each runnable class serves one event shape, and a trailing number tells apart the events that
 * share a class.
 */
package app.data;

import android.util.Pair;

import java.io.IOException;

import app.drm.DrmEventListener;
import app.source.LoadEventInfo;
import app.source.MediaLoadData;
import app.source.MediaPeriodId;
import app.source.MediaSourceEventListener;
import app.tasks.HandlerWrapper;

public final class MediaEventForwarder implements MediaSourceEventListener, DrmEventListener {
    public final MediaPeriodHolder windowHolder;
    public final MediaSourceHolder host;

    public MediaEventForwarder(MediaSourceHolder mediaSourceHolder, MediaPeriodHolder mediaPeriodHolder) {
        this.host = mediaSourceHolder;
        this.windowHolder = mediaPeriodHolder;
    }

    /**
     * Maps a child period id into this holder's uid space and offsets the window index.
     * Returns null when the period is not one of this holder's periods.
     */
    public Pair<Integer, MediaPeriodId> toMediaPeriodPair(int i, MediaPeriodId mediaPeriodId) {
        // A null period id skips the lookup and stays null; only the window index is offset.
        MediaPeriodId mediaPeriodId2 = null;
        if (mediaPeriodId != null) {
            MediaPeriodHolder holder = this.windowHolder;
            int i2 = 0;
            // Linear scan over the period ids recorded for the holder. The first entry with the
            // same window sequence number wins.
            while (true) {
                if (i2 >= holder.mediaPeriodInfos.size()) {
                    break;
                }
                if (((MediaPeriodId) holder.mediaPeriodInfos.get(i2)).windowSequenceNumber == mediaPeriodId.windowSequenceNumber) {
                    // The new period uid pairs the holder's uid with the child's uid, so equal
                    // child uids coming from different holders stay distinct.
                    mediaPeriodId2 = mediaPeriodId.copyWithPeriodUid(Pair.create(holder.uid, mediaPeriodId.periodUid));
                    break;
                }
                i2++;
            }
            if (mediaPeriodId2 == null) {
                return null;
            }
            mediaPeriodId = mediaPeriodId2;
        }
        // Example: child window index 2 with firstWindowIndex 5 becomes 7.
        return Pair.create(i + this.windowHolder.firstWindowIndex, mediaPeriodId);

    }

    @Override
    public void onDrmSessionAcquired(int i, MediaPeriodId mediaPeriodId, int state) {
        // TaskRunnable kind 0 unpacks this pair and passes state back as the last argument of
        // onDrmSessionAcquired on the host's PlayerEventListener.
        Pair<Integer, MediaPeriodId> mediaPeriodPair = toMediaPeriodPair(i, mediaPeriodId);
        if (mediaPeriodPair != null) {
            ((HandlerWrapper) this.host.eventHandler).post(new TaskRunnable(this, mediaPeriodPair, state, 0));
        }
    }

    @Override
    public void onDrmSessionManagerError(int i, MediaPeriodId mediaPeriodId, Exception exception) {
        Pair<Integer, MediaPeriodId> mediaPeriodPair = toMediaPeriodPair(i, mediaPeriodId);
        // Errors and upstream discards share DispatchRunnable, told apart by kinds 2 and 1.
        if (mediaPeriodPair != null) {
            ((HandlerWrapper) this.host.eventHandler).post(new DispatchRunnable(this, mediaPeriodPair, exception, 2));
        }
    }

    @Override
    public void onDrmSessionReleased(int i, MediaPeriodId mediaPeriodId) {
        Pair<Integer, MediaPeriodId> mediaPeriodPair = toMediaPeriodPair(i, mediaPeriodId);
        // Session release, period creation and period release all use MediaPeriodRunnable,
        // distinguished by kinds 2, 0 and 1.
        if (mediaPeriodPair != null) {
            ((HandlerWrapper) this.host.eventHandler).post(new MediaPeriodRunnable(this, mediaPeriodPair, 2));
        }
    }

    @Override
    public void onLoadCanceled(int i, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int state) {
        Pair<Integer, MediaPeriodId> mediaPeriodPair = toMediaPeriodPair(i, mediaPeriodId);
        if (mediaPeriodPair != null) {
            ((HandlerWrapper) this.host.eventHandler).post(new LoadCanceledRunnable(this, mediaPeriodPair, loadEventInfo, mediaLoadData, state, 0));
        }
    }

    @Override
    public void onLoadCompleted(int i, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Pair<Integer, MediaPeriodId> mediaPeriodPair = toMediaPeriodPair(i, mediaPeriodId);
        // Completed and started loads share LoadEventRunnable, with kinds 0 and 1 respectively.
        if (mediaPeriodPair != null) {
            ((HandlerWrapper) this.host.eventHandler).post(new LoadEventRunnable(this, mediaPeriodPair, loadEventInfo, mediaLoadData, 0));
        }
    }

    @Override
    public void onLoadError(int i, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException exception, boolean cancelled) {
        Pair<Integer, MediaPeriodId> mediaPeriodPair = toMediaPeriodPair(i, mediaPeriodId);
        // MediaEventRunnable kind 0 unpacks the pair and calls onLoadError on the host's
        // PlayerEventListener with the same exception and cancelled flag.
        if (mediaPeriodPair != null) {
            ((HandlerWrapper) this.host.eventHandler).post(new MediaEventRunnable(this, mediaPeriodPair, loadEventInfo, mediaLoadData, exception, cancelled, 0));
        }
    }

    @Override
    public void onLoadStarted(int i, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Pair<Integer, MediaPeriodId> mediaPeriodPair = toMediaPeriodPair(i, mediaPeriodId);
        if (mediaPeriodPair != null) {
            ((HandlerWrapper) this.host.eventHandler).post(new LoadEventRunnable(this, mediaPeriodPair, loadEventInfo, mediaLoadData, 1));
        }
    }

    @Override
    public void onMediaPeriodCreated(int i, MediaPeriodId mediaPeriodId) {
        Pair<Integer, MediaPeriodId> mediaPeriodPair = toMediaPeriodPair(i, mediaPeriodId);
        if (mediaPeriodPair != null) {
            ((HandlerWrapper) this.host.eventHandler).post(new MediaPeriodRunnable(this, mediaPeriodPair, 0));
        }
    }

    @Override
    public void onMediaPeriodReleased(int i, MediaPeriodId mediaPeriodId) {
        Pair<Integer, MediaPeriodId> mediaPeriodPair = this.toMediaPeriodPair(i, mediaPeriodId);
        if (mediaPeriodPair != null) {
            ((HandlerWrapper) this.host.eventHandler).post(new MediaPeriodRunnable(this, mediaPeriodPair, 1));
        }
    }

    @Override
    public void onUpstreamDiscarded(int i, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        Pair<Integer, MediaPeriodId> mediaPeriodPair = this.toMediaPeriodPair(i, mediaPeriodId);
        if (mediaPeriodPair != null) {
            ((HandlerWrapper) this.host.eventHandler).post(new DispatchRunnable(this, mediaPeriodPair, mediaLoadData, 1));
        }
    }
}
