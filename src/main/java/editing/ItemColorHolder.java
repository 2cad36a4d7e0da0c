package editing;

/**
 * Content whose color the user can change (strokes, text).
 */
public interface ItemColorHolder extends ItemContent {
    int getColor();

    void setColor(int color);
}
