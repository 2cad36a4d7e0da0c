package app.webxdc;

/** Told when a message's attachment view is tapped (slides.SlideClickListener implements it). */
public interface WebxdcBridge {
    void onClicked(WebxdcMessageData data);
}
