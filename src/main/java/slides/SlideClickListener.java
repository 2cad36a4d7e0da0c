package slides;

import app.webxdc.WebxdcMessageData;

/** Told when the attachment of a message is tapped. */
public interface SlideClickListener extends app.webxdc.WebxdcBridge {
    void onMessageAction(Slide slide);

    @Override
    default void onClicked(WebxdcMessageData data) {
        onMessageAction(data);
    }
}
