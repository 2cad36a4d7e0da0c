package editing;

import android.graphics.Matrix;
import android.graphics.Point;

import app.imageeditor.ImageRecord;

/**
 * Told when an image content has loaded: its crop matrix fits the unit bounds to the image's
 * aspect, and size is the image size in pixels.
 */
public interface ImageChangeListener {
    void onImageSizeChanged(ImageRecord image, Matrix imageMatrix, Point size);
}
