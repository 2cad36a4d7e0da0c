package slides;

import app.attachments.MessageSlide;

/** Told when the attachment of a message is tapped. */
public interface WebxdcBridge extends app.attachments.SlideClickListener {
    void onMessageAction(PlaybackException slide);

    @Override
    default void onClicked(MessageSlide data) {
        onMessageAction(data);
    }
}
