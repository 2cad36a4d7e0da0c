package media;

import android.content.Context;

import com.b44t.messenger.DcMsg;

/** A file or webxdc attachment. */
public final class DocumentModel extends MessageModel {
    public DocumentModel(Context context, DcMsg msg) {
        super(context, msg);
    }
}
