package app.editor;

/**
 * What a touch on the editor view does.
 */
public enum InputMode {
    /** Select, move, scale and rotate elements. */
    MoveAndResize,
    /** Draw strokes with the current brush. */
    Draw,
    /** Paint areas of the image to blur. */
    Blur
}
