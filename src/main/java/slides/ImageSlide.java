/*
 * Marks an image attachment; all of its state and behaviour come from Slide.
 */
package slides;

import attachments.Attachment;

/** An image attachment. */
public class ImageSlide extends Slide {
    public ImageSlide(int msgId, Attachment attachment) {
        super(msgId, attachment);
    }
}
