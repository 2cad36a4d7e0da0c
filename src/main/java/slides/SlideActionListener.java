package slides;

import app.attachments.MessageSlide;

/** Told when the attachment of a message is tapped. */
public interface SlideActionListener extends app.attachments.SlideClickListener {
    void onMessageAction(Slide slide);

    @Override
    default void onClicked(MessageSlide data) {
        onMessageAction(data);
    }
}
