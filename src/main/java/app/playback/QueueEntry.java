package app.playback;

import u0.O;

public final class QueueEntry {
    public final O item;
    public final long startTime;
    public final long endTime;
    public long position;

    public QueueEntry(O item, long startTime, long endTime) {
        this.item = item;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
