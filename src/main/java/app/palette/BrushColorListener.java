package app.palette;

/**
 * Told when the user picks a brush color in the palette.
 */
public interface BrushColorListener {
    void setBrushColor(int color);
}
