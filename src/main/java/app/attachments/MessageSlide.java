package app.attachments;

import android.content.Context;
import android.net.Uri;

import com.b44t.messenger.DcMsg;

import attachments.Attachment;

/** The attachment of a message (file and type), made when its view is bound. */
public class MessageSlide extends slides.Slide {
    public MessageSlide(Context context, DcMsg msg) {
        super(msg.getId(), new Attachment(msg.getFile() == null ? null : Uri.fromFile(msg.getFileAsFile()), msg.getFilemime()));
    }
}
