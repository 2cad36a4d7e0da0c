package editing;

/**
 * Told when a content's look changed (color, text, a loaded bitmap), so the view redraws.
 */
public interface ItemListener {
    void onChanged();
}
