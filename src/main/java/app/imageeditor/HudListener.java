/*
 * Callbacks the editing HUD sends to its owner for tool choice, brush color, undo and redo,
 * rotation and finishing.
 */
package app.imageeditor;

public interface HudListener
{
    void setBrushColor(final int color);
    
    void rotateRight();
    
    void redo();
    
    void undo();
    
    void finishEditing();
    
    void onToolSelected(final EditMode mode);
    
    void rotateLeft();
}
