// Stand-in for the bundled photo-view attacher: the zoom matrix of an image view, capped at
// maxScale.
package zoom;

import android.graphics.Matrix;
import android.widget.ImageView;

public class ZoomController {
    public final ImageView imageView;
    public final Matrix scaleMatrix = new Matrix();
    public float maxScale = 3.0f;
    private final float[] values = new float[9];

    public ZoomController(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /** The current zoom, from the matrix's x scale and skew. */
    public float getScale() {
        scaleMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** Shows the image through the matrix. */
    public void applyMatrix() {
        imageView.setImageMatrix(scaleMatrix);
    }
}
