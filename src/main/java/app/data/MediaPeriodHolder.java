/*
 * Wraps one media source in a MaskingMediaSource and keeps beside it the period ids recorded for
 * it, its first window index in the combined timeline, and a uid unique to this holder.
 */
package app.data;

import java.util.ArrayList;

import app.media.MediaTimeline;
import app.source.MaskingMediaSource;
import app.source.MediaPeriodId;
import app.source.MediaSource;

public final class MediaPeriodHolder implements UidHolder {
    public boolean isRemoved;
    public final MaskingMediaSource mediaSourceWrapper;
    /**
     * MediaEventForwarder scans this list by window sequence number to decide which events belong
     * to this holder.
     */
    public final ArrayList<MediaPeriodId> mediaPeriodInfos;
    /**
     * Defaults to 0 and is added to child window indices when events are forwarded.
     */
    public int firstWindowIndex;
    public final Object uid;

    public MediaPeriodHolder(MediaSource mediaSource, boolean useMediaItemMetadata) {
        this.mediaSourceWrapper = new MaskingMediaSource(mediaSource, useMediaItemMetadata);
        this.mediaPeriodInfos = new ArrayList<>();
        // A fresh Object equals no other, so no two holders share a uid.
        this.uid = new Object();
    }

    @Override
    public Object getUid() {
        return this.uid;
    }

    @Override
    public MediaTimeline getMediaTimeline() {
        return this.mediaSourceWrapper.timeline;
    }
}
