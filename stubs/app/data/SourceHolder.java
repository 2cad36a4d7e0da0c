// Stand-in for the bundled media library: a playlist item's uid and its current timeline.
package app.data;

import app.media.MediaTimeline;

public final class SourceHolder implements UidHolder {
    public final Object uid;
    public MediaTimeline timeline;

    public SourceHolder(Object uid, MediaTimeline timeline) {
        this.uid = uid;
        this.timeline = timeline;
    }

    @Override
    public Object getUid() {
        return uid;
    }

    @Override
    public MediaTimeline getMediaTimeline() {
        return timeline;
    }
}
