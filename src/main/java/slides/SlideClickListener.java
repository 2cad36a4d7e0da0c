package slides;

import app.webxdc.WebxdcMessageData;

/** Told when the attachment of a message is tapped. */
public interface WebxdcBridge extends app.webxdc.WebxdcBridge {
    void onMessageAction(PlaybackException slide);

    @Override
    default void onClicked(WebxdcMessageData data) {
        onMessageAction(data);
    }
}
