// Stand-in for the bundled media library: wraps a source and shows a placeholder timeline until it has its own.
package app.source;

import app.media.MediaTimeline;

public final class MaskingMediaSource implements MediaSource {
    public final MediaSource mediaSource;
    public final boolean useLazyPreparation;
    /** The source's timeline, or an empty placeholder while it is unknown. */
    public MediaTimeline timeline;

    public MaskingMediaSource(MediaSource mediaSource, boolean useLazyPreparation) {
        this.mediaSource = mediaSource;
        this.useLazyPreparation = useLazyPreparation;
        MediaTimeline initial = mediaSource.getTimeline();
        this.timeline = initial != null ? initial : MediaTimeline.EMPTY;
    }

    @Override
    public MediaTimeline getTimeline() {
        MediaTimeline current = mediaSource.getTimeline();
        if (current != null) {
            timeline = current;
        }
        return timeline;
    }
}
