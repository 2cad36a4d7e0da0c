/*
 * Builds a sticker attachment model from the DcMsg held in a MessageWrapper, through MessageModel.
 */
package media;

import android.content.Context;

import messages.MessageWrapper;

/** A sticker attachment. */
public final class StickerModel extends MessageModel {
    public StickerModel(Context context, MessageWrapper message) {
        super(context, message.msg);
    }
}
