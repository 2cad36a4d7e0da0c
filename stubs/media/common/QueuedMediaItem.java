// Stand-in for the bundled media library: a queued media item with its queue id.
package media.common;

public final class QueuedMediaItem {
    public final MediaItem mediaItem;
    public final long queueId;

    public QueuedMediaItem(MediaItem mediaItem, long queueId) {
        this.mediaItem = mediaItem;
        this.queueId = queueId;
    }
}
