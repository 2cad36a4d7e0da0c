/*
 * Lists the editing tools the HUD can switch between, with NONE meaning no tool.
 */
package app.imageeditor;

public enum EditMode
{
    NONE,
    CROP,
    TEXT,
    DRAW,
    HIGHLIGHT,
    BLUR,
    MOVE_DELETE;
}
