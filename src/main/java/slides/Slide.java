package slides;

import attachments.Attachment;

/** The attachment of a message as shown in the chat (a slide), tapped to open it. */
public class Slide {
    public final int msgId;
    public final Attachment attachment;

    public Slide(int msgId, Attachment attachment) {
        this.msgId = msgId;
        this.attachment = attachment;
    }

    public boolean isWebxdc() {
        return "application/webxdc+zip".equals(attachment.contentType);
    }

    /** Images and videos open in the media preview. */
    public boolean hasPreview() {
        String type = attachment.contentType;
        return type != null && (type.startsWith("image/") || type.startsWith("video/"));
    }
}
