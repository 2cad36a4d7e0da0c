/*
 * Marks a message's attachment as an animated GIF; every field is filled by MessageModel.
 */
package media;

import android.content.Context;

import com.b44t.messenger.DcMsg;

/** An animated GIF attachment. */
public final class GifModel extends MessageModel {
    public GifModel(Context context, DcMsg msg) {
        super(context, msg);
    }
}
