package inputs;

/** A panel shown in place of the soft keyboard below the conversation input (emoji, stickers). */
public interface AttachedInput {
    void show();

    void hide(boolean immediate);

    boolean isShowing();
}
