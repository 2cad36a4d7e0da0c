/*
 * Pairs a queued media item with fixed start and end times and a mutable position, which starts at
 * zero.
 */
package app.playback;

import media.common.QueuedMediaItem;

public final class QueueEntry {
    public final QueuedMediaItem item;
    public final long startTime;
    public final long endTime;
    public long position;

    public QueueEntry(QueuedMediaItem item, long startTime, long endTime) {
        this.item = item;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
