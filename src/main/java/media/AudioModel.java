package media;

import android.content.Context;

import com.b44t.messenger.DcMsg;

/** An audio or voice attachment. */
public final class AudioModel extends MessageModel {
    public AudioModel(Context context, DcMsg msg) {
        super(context, msg);
    }
}
