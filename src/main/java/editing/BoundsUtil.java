package editing;

import android.graphics.Matrix;
import android.graphics.RectF;

import imagezoom.SelectionItem;

/**
 * The unit area of every element's own space: a 2000 x 2000 square centered on the origin.
 */
public final class BoundsUtil {
    public static final float LEFT = -1000f;
    public static final float TOP = -1000f;
    public static final float RIGHT = 1000f;
    public static final float BOTTOM = 1000f;

    public static final RectF bounds = new RectF(LEFT, TOP, RIGHT, BOTTOM);

    /** The four corners as x,y pairs: top left, top right, bottom right, bottom left. */
    public static final float[] corners = {LEFT, TOP, RIGHT, TOP, RIGHT, BOTTOM, LEFT, BOTTOM};

    private BoundsUtil() {
    }

    public static boolean contains(float x, float y) {
        return x >= LEFT && x <= RIGHT && y >= TOP && y <= BOTTOM;
    }

    /**
     * Searches between outValue, where the check fails, and inValue, where it must pass, for the
     * passing value closest to outValue, applying modifier to a copy of the element's local
     * matrix. Returns that matrix, or null when inValue does not pass either. The element's
     * matrix is left as it was.
     */
    public static Matrix bisect(SelectionItem item, float outValue, float inValue, MatrixCheck check, MatrixModifier modifier) {
        Matrix original = new Matrix(item.matrix);
        try {
            item.matrix.set(original);
            modifier.apply(item.matrix, inValue);
            if (!check.check()) {
                return null;
            }
            Matrix best = new Matrix(item.matrix);
            float failing = outValue;
            float passing = inValue;
            for (int i = 0; i < 16; i++) {
                float middle = (failing + passing) / 2f;
                item.matrix.set(original);
                modifier.apply(item.matrix, middle);
                if (check.check()) {
                    passing = middle;
                    best.set(item.matrix);
                } else {
                    failing = middle;
                }
            }
            return best;
        } finally {
            item.matrix.set(original);
        }
    }
}
