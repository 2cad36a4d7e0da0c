package app.messaging.dispatch;

/** Width and height of a media frame, filled in by whoever decodes it. */
public final class MediaSize {
    public int width;
    public int height;
}
