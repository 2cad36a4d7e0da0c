/*
 * Builds a video attachment model from the wrapped DcMsg; MessageModel fills every field.
 */
package media;

import android.content.Context;

import messages.MessageWrapper;

/** A video attachment. */
public final class VideoModel extends MessageModel {
    public VideoModel(Context context, MessageWrapper message) {
        super(context, message.msg);
    }
}
