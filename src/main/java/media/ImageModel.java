/*
 * Marks a message's attachment as a still image; every field is filled by MessageModel.
 */
package media;

import android.content.Context;

import com.b44t.messenger.DcMsg;

/** A still image attachment. */
public final class ImageModel extends MessageModel {
    public ImageModel(Context context, DcMsg msg) {
        super(context, msg);
    }
}
