package media;

import android.content.Context;

import com.b44t.messenger.DcMsg;

/** A contact card (vCard) attachment. */
public final class VcardModel extends MessageModel {
    public VcardModel(Context context, DcMsg msg) {
        super(context, msg);
    }
}
