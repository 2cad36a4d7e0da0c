/*
 * Draws a ZoomView model through viewMatrix, which fits the model's unit bounds centred in the
 * view, and turns touches into model edits. In MoveAndResize mode a down picks an editable
 * element, or the element already being transformed, and one- or two-finger moves rewrite that
 * element's matrix. In any other mode a down adds a ColoredStroke, and moves extend its spline. Up
 * or cancel ends either gesture and reports the committed state. Hit testing and stroke mapping
 * both use viewMatrix, so layoutModel runs again on size or model changes.
 */
package org.thoughtcrime.securesms.imageeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.editor.DrawingChangedListener;
import app.editor.InputMode;
import app.editor.TextEntryView;
import app.flags.Flags;
import editing.BoundsUtil;
import editing.RenderRequest;
import editing.SelectionListener;
import editing.TransformCallback;
import imagezoom.SelectionItem;
import imagezoom.ZoomView;
import overlay.ColoredStroke;
import overlay.SplinePath;

/** Shows the editor model fitted into the view and turns touches into strokes, selections and moves. */
public class ImageEditorView extends FrameLayout {
    public ZoomView model;
    public ZoomView editorModel;
    public final TextEntryView textEntry;
    public float brushWidth = 0.01f;
    public Paint.Cap brushCap = Paint.Cap.ROUND;
    private InputMode mode = InputMode.MoveAndResize;
    private int brushColor = 0xFFFF0000;
    private SelectionListener tapListener;
    private DrawingChangedListener drawingChangedListener;
    private TransformCallback undoRedoListener;
    private final Matrix viewMatrix = new Matrix();
    private SelectionItem selected;
    private SplinePath stroke;
    private SelectionItem moving;
    private Matrix startMatrix;
    private Matrix parentMatrix;
    private final Matrix startInverse = new Matrix();
    /**
     * Start of the current gesture in view pixels: the focus point, the distance between fingers
     * and their angle in degrees.
     */
    private float downX, downY, downDist, downAngle;

    public ImageEditorView(Context context) {
        this(context, null);
    }

    public ImageEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default. This enables it so the model is painted.
        setWillNotDraw(false);
        textEntry = new TextEntryView(context);
        // The text entry stays in the hierarchy but is fully transparent and 1 px wide.
        textEntry.setAlpha(0f);
        addView(textEntry, new LayoutParams(1, LayoutParams.WRAP_CONTENT));
        setModel(new ZoomView());
    }

    public ZoomView getModel() {
        return model;
    }

    /**
     * Setting invalidate as endAction and copying the current undo listener keeps both working
     * after the model is replaced.
     */
    public void setModel(ZoomView newModel) {
        model = newModel;
        editorModel = newModel;
        newModel.endAction = this::invalidate;
        newModel.listener = undoRedoListener;
        layoutModel();
        invalidate();
    }

    public void setMode(InputMode inputMode) {
        mode = inputMode;
    }

    public void setTapListener(SelectionListener listener) {
        tapListener = listener;
    }

    public void setDrawingChangedListener(DrawingChangedListener listener) {
        drawingChangedListener = listener;
    }

    public void setUndoRedoStackListener(TransformCallback listener) {
        undoRedoListener = listener;
        // Also set on the current model, because setModel copies the listener only when the model
        // is replaced.
        model.listener = listener;
    }

    public void setDrawingBrushColor(int color) {
        brushColor = color;
    }

    /** Ends a text edit in progress. */
    public void resetEditing() {
        if (textEntry.editingItem != null) {
            textEntry.editingItem = null;
            textEntry.setTextContent(null);
            textEntry.refresh();
        }
    }

    public void clearSelection() {
        selected = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutModel();
    }

    /** Fits the unit bounds into the view and tells the model which part of its space is visible. */
    private void layoutModel() {
        // Does nothing until the view has a size; onSizeChanged calls it again then.
        if (getWidth() == 0 || getHeight() == 0) return;
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio. Example: bounds 2x2 units in a 1000x2000 view give scale
        // 500, and the square is shifted 500 px down.
        viewMatrix.setRectToRect(BoundsUtil.bounds, view, Matrix.ScaleToFit.CENTER);
        Matrix inverse = new Matrix();
        viewMatrix.invert(inverse);
        // Mapping the whole view back gives the model-space area that is on screen, which is wider
        // than the bounds along the longer axis.
        inverse.mapRect(model.viewBounds, view);
        model.transforms.layout(model.viewBounds, model.endAction);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(viewMatrix);
        // The canvas already carries viewMatrix, so the model renders in its own coordinates.
        // selected is passed along.
        model.renderWithTransform(new RenderRequest(getContext(), canvas, this::invalidate, model), selected);
        canvas.restore();
    }

    /** Maps a view point into the space of elements added under the root. */
    private float[] toRoot(float x, float y) {
        SelectionItem root = model.transforms.root;
        // With preConcat a point goes through root.displayMatrix, then root.matrix, then
        // viewMatrix. The inverse therefore takes screen pixels back to root-local coordinates.
        Matrix m = new Matrix(viewMatrix);
        m.preConcat(root.matrix);
        m.preConcat(root.displayMatrix);
        Matrix inverse = new Matrix();
        m.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any mode except MoveAndResize draws, including Blur.
                if (mode != InputMode.MoveAndResize) {
                    startStroke(event.getX(), event.getY());
                } else {
                    startMove(event);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger re-baselines the gesture at the current matrix, so switching from
                // one finger to two does not make the element jump.
                if (moving != null) beginGesture(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null) {
                    float[] p = toRoot(event.getX(), event.getY());
                    // Points are mapped into root space, so the stroke follows the finger at any
                    // zoom.
                    stroke.addPoint(p[0], p[1]);
                } else if (moving != null) {
                    applyGesture(event);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (moving != null) beginGesture(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stroke != null) {
                    stroke = null;
                    // Ending a stroke reports the committed state. The drawing listener then
                    // learns whether the undo and redo stacks hold an entry that differs from the
                    // current root.
                    model.notifyListener(model.committedState);
                    if (drawingChangedListener != null) {
                        drawingChangedListener.onStateChanged(model.committedState.undoStack.hasDifferentEntry(model.transforms.root),
                                model.committedState.redoStack.hasDifferentEntry(model.transforms.root));
                    }
                } else if (moving != null) {
                    moving = null;
                    // If the model is transforming, settle(true) runs. Otherwise the committed
                    // state is reported, as after a stroke.
                    if (model.isTransforming()) model.settle(true);
                    else model.notifyListener(model.committedState);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startStroke(float x, float y) {
        // Blur strokes are opaque black and flagged as blur. The brush color applies only to plain
        // drawing.
        boolean blur = mode == InputMode.Blur;
        float[] p = toRoot(x, y);
        stroke = new SplinePath(null, null, 0);
        stroke.addPoint(p[0], p[1]);
        // The width is in model units: brushWidth times the width of the bounds, e.g. 0.01 of 2
        // units is 0.02.
        float width = brushWidth * (BoundsUtil.RIGHT - BoundsUtil.LEFT);
        ColoredStroke content = new ColoredStroke(blur ? 0xFF000000 : brushColor, width, brushCap, stroke, null);
        content.blur = blur;
        model.applyScale(new SelectionItem(content, 0, Flags.VISIBLE | Flags.CHILDREN_VISIBLE), 1f);
    }

    private void startMove(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        Matrix inverse = new Matrix();
        SelectionItem hit;
        // While transforming, a touch takes the active element without hit testing. A null hit or
        // a null matrix from computeMatrix ends the touch with nothing moved.
        if (model.isTransforming()) {
            hit = model.transforms.active();
            Matrix found = hit == null ? null : model.computeMatrix(hit, viewMatrix);
            if (found == null) hit = null;
            else inverse.set(found);
        } else {
            // The predicate accepts only elements that have content and the EDITABLE flag and
            // whose content reports a hit at the touch point mapped by that element's inverse.
            hit = model.transforms.root.findMatrix(viewMatrix, inverse, (item, inv) -> {
                if (item.content == null || !item.flags.has(Flags.EDITABLE)) return false;
                float[] p = {x, y};
                inv.mapPoints(p);
                return item.content.isHit(p[0], p[1]);
            });
            // A tap on empty space clears the selection and notifies the listener with a null
            // item.
            selected = hit;
            if (tapListener != null) {
                if (hit != null) tapListener.onItemSelected(hit);
                else tapListener.onItemDeselected(null);
            }
        }
        if (hit == null) return;
        model.cleanupHistory();
        moving = hit;
        // The matrix above the element: the full matrix less the element's own two.
        Matrix full = inverseOf(inverse);
        Matrix own = new Matrix(hit.matrix);
        own.preConcat(hit.displayMatrix);
        // parentMatrix = full × inverse(matrix × displayMatrix). beginGesture can therefore
        // rebuild the full matrix from the element's matrix as that matrix changes.
        parentMatrix = new Matrix(full);
        parentMatrix.preConcat(inverseOf(own));
        beginGesture(event);
    }

    /** Takes the current matrix and finger positions as the start of the gesture. */
    private void beginGesture(MotionEvent event) {
        // The copy is the fixed baseline that applyGesture starts from on every event, so changes
        // are not added up from event to event.
        startMatrix = new Matrix(moving.matrix);
        Matrix full = new Matrix(parentMatrix);
        full.preConcat(startMatrix);
        full.preConcat(moving.displayMatrix);
        // startInverse maps view points into the element's local space as it was at the start of
        // the gesture.
        full.invert(startInverse);
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // The lifted finger still counts in this event: continue from the one that stays.
            int stay = event.getActionIndex() == 0 ? 1 : 0;
            downX = event.getX(stay);
            downY = event.getY(stay);
            downDist = 0;
            return;
        }
        // Midpoint of the first two fingers, or the position of the single finger.
        downX = midX(event);
        downY = midY(event);
        downDist = spread(event);
        downAngle = angle(event);
    }

    private static Matrix inverseOf(Matrix m) {
        Matrix inverse = new Matrix();
        m.invert(inverse);
        return inverse;
    }

    private void applyGesture(MotionEvent event) {
        float[] pts = {downX, downY, midX(event), midY(event)};
        // The start point and the current midpoint are both mapped into element space, so
        // preTranslate moves by their difference in local units before the start matrix.
        startInverse.mapPoints(pts);
        Matrix m = new Matrix(startMatrix);
        m.preTranslate(pts[2] - pts[0], pts[3] - pts[1]);
        // Example: fingers 100 px apart at the start and 150 px apart now give scale 1.5. Rotation
        // is the change in angle, and both pivot on the start point in local space.
        if (event.getPointerCount() > 1 && downDist > 0) {
            float scale = spread(event) / downDist;
            m.preRotate(angle(event) - downAngle, pts[0], pts[1]);
            m.preScale(scale, scale, pts[0], pts[1]);
        }
        // Only the element's matrix changes. displayMatrix and parentMatrix stay fixed for the
        // whole gesture.
        moving.matrix.set(m);
    }

    private static float midX(MotionEvent e) {
        return e.getPointerCount() > 1 ? (e.getX(0) + e.getX(1)) / 2 : e.getX();
    }

    private static float midY(MotionEvent e) {
        return e.getPointerCount() > 1 ? (e.getY(0) + e.getY(1)) / 2 : e.getY();
    }

    private static float spread(MotionEvent e) {
        return e.getPointerCount() > 1 ? (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0)) : 0;
    }

    private static float angle(MotionEvent e) {
        // atan2 of the vector from finger 0 to finger 1, in degrees between -180 and 180. The
        // rotation uses only the change from downAngle.
        return e.getPointerCount() > 1 ? (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0))) : 0;
    }
}
