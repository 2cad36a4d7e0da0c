package editing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.imageeditor.ImageRecord;

import transforms.TransformState;

/**
 * One drawing pass over the editor tree: the canvas, its matrix stack, the opacity inherited from
 * fading elements and the listeners that contents report to.
 */
public final class RenderRequest {
    public final Context context;
    public final Canvas canvas;
    public final TransformState transform;
    public final ItemListener listener;
    public final ImageChangeListener imageListener;
    /** Product of the alpha of the elements being drawn, 0..1. */
    public float opacity = 1f;
    /** When set, contents draw with this paint's transfer mode. */
    public Paint blendPaint;
    /** The picture drawn last in this pass and the canvas matrix it was drawn under; blur strokes read it. */
    public ImageRecord picture;
    public final Matrix pictureMatrix = new Matrix();

    public RenderRequest(Context context, Canvas canvas, ItemListener listener, ImageChangeListener imageListener) {
        this.context = context;
        this.canvas = canvas;
        this.transform = new TransformState(canvas);
        this.listener = listener;
        this.imageListener = imageListener;
    }

    /** Saves the canvas and the matrix; pair with {@link #endDraw}. */
    public void beginDraw() {
        transform.save();
    }

    public void endDraw() {
        transform.restore();
    }
}
