package app.ui;

import android.net.Uri;

import app.chat.recipient.Recipient;

/** One page of the media pager: who it belongs to (null for a bare uri), the file and the message facts. */
public final class MediaItem {
    public final Recipient recipient;
    public final Uri uri;
    public final String mimeType;
    public final String fileName;
    public final int msgId;
    public final long date;
    public final long size;
    public final boolean outgoing;

    public MediaItem(Recipient recipient, Uri uri, String mimeType, String fileName, int msgId, long date, long size, boolean outgoing) {
        this.recipient = recipient;
        this.uri = uri;
        this.mimeType = mimeType;
        this.fileName = fileName;
        this.msgId = msgId;
        this.date = date;
        this.size = size;
        this.outgoing = outgoing;
    }
}
