package app.backup;

import android.net.Uri;

/** One message file to share: its uri, MIME type, received date and file name. */
public final class SharedFile {
    public final Uri uri;
    public final String mimeType;
    public final long date;
    public final String fileName;

    public SharedFile(Uri uri, String mimeType, long date, String fileName) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.date = date;
        this.fileName = fileName;
    }
}
