package slides;

import attachments.Attachment;

/** A contact card (vCard) attachment. */
public class VcardSlide extends PlaybackException {
    public VcardSlide(int msgId, Attachment attachment) {
        super(msgId, attachment);
    }
}
