package slides;

import attachments.Attachment;

/** An image attachment. */
public class ImageSlide extends PlaybackException {
    public ImageSlide(int msgId, Attachment attachment) {
        super(msgId, attachment);
    }
}
