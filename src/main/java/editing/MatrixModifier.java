package editing;

import android.graphics.Matrix;

/**
 * Changes a matrix by an amount (a scale factor, a fraction of a move); used by
 * {@link BoundsUtil#bisect}.
 */
public interface MatrixModifier {
    void apply(Matrix matrix, float value);
}
