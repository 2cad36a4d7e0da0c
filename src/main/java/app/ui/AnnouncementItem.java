package app.ui;

/** One group announcement: who posted it, when (ms since the epoch) and its text. */
public final class AnnouncementItem {
    public final int senderId;
    public final long timestamp;
    public final String text;

    public AnnouncementItem(int senderId, long timestamp, String text) {
        this.senderId = senderId;
        this.timestamp = timestamp;
        this.text = text;
    }
}
