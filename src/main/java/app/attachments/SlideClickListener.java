package app.attachments;

/** Told when a message's attachment view is tapped (slides.SlideActionListener extends it). */
public interface SlideClickListener {
    void onClicked(MessageSlide data);
}
