package media;

import android.content.Context;
import android.net.Uri;

import com.b44t.messenger.DcMsg;

/** A message's attachment as the UI shows it: the message, its file uri and type. */
public abstract class MessageModel {
    public final DcMsg msg;
    /** The attached file, or null for a message without one. */
    public final Uri uri;
    public final String contentType;
    public int messageId;

    protected MessageModel(Context context, DcMsg msg) {
        this.msg = msg;
        this.uri = msg.getFile() == null ? null : Uri.fromFile(msg.getFileAsFile());
        this.contentType = msg.getFilemime();
    }
}
