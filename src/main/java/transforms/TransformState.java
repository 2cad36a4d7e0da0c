package transforms;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayDeque;

/**
 * Follows the matrix of a canvas while the editor tree is drawn, so contents can map between their
 * own space and screen pixels.
 */
public final class TransformState {
    public final Canvas canvas;
    /** The canvas's current matrix. */
    public final Matrix matrix = new Matrix();
    /** Scratch matrix for callers that need an inverse. */
    public final Matrix inverseMatrix = new Matrix();
    private final ArrayDeque<Matrix> saved = new ArrayDeque<>();

    @SuppressWarnings("deprecation")
    public TransformState(Canvas canvas) {
        this.canvas = canvas;
        canvas.getMatrix(matrix);
    }

    /** Concatenates m to the canvas, as Canvas.concat does. */
    public void apply(Matrix m) {
        canvas.concat(m);
        matrix.preConcat(m);
    }

    public void save() {
        canvas.save();
        saved.push(new Matrix(matrix));
    }

    public void restore() {
        canvas.restore();
        matrix.set(saved.pop());
    }
}
