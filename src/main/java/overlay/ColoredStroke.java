/*
 * Strokes a SplinePath with one reused Paint, either in its color or, when blur is set, with a
 * shader over the picture's blurred bitmap. Each draw adopts the request's listener and clips to
 * the optional bounds inside a save/restore pair. It scales the paint's alpha by the request
 * opacity for the one drawPath call only and takes the blend mode from the request. setColor
 * reapplies the paint settings and notifies through ListenerHolder, and writeToParcel stores the
 * fields in a fixed order.
 */
package overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

import app.imageeditor.ImageRecord;
import creators.CreatorFactory;
import editing.ItemColorHolder;
import editing.ItemListener;
import editing.RenderRequest;

import java.lang.ref.WeakReference;

public final class ColoredStroke extends ListenerHolder implements ItemColorHolder {
    public static final Parcelable.Creator<ColoredStroke> CREATOR = new CreatorFactory(28);
    public final RectF bounds;
    public int color;
    public final SplinePath path;
    public final Paint.Cap strokeCap;
    public final Paint strokePaint = new Paint();
    public final float strokeWidth;
    /** A blur stroke paints the picture beneath it blurred instead of its color. */
    public boolean blur;

    public ColoredStroke(int color, float strokeWidth, Paint.Cap strokeCap, SplinePath splinePath, RectF bounds) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.strokeCap = strokeCap;
        this.bounds = bounds;
        // A null path becomes an empty SplinePath with the default capacity and no points, so draw
        // never sees a null path.
        this.path = splinePath == null ? new SplinePath(null, null, 0) : splinePath;
        this.strokePaint.setColor(this.color);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStrokeCap(strokeCap);
    }
    @Override
    public void draw(RenderRequest request) {
        ItemListener requestListener = request.listener;
        // The weak reference follows whichever listener the latest request carries, so setColor
        // notifies the one that last drew this stroke.
        if (requestListener != this.listener.get()) {
            this.listener = new WeakReference<>(requestListener);
        }
        Canvas canvas = request.canvas;
        canvas.save();
        if (this.bounds != null) {
            canvas.clipRect(this.bounds);
        }
        if (this.blur) {
            ImageRecord picture = request.picture;
            // Without a picture there is nothing to blur, so the stroke draws nothing and the save
            // is undone before returning.
            if (picture == null) {
                canvas.restore();
                return;
            }
            // Maps the blurred copy's pixels onto the picture as it was drawn, in this stroke's space.
            Bitmap blurred = picture.blurred();
            Matrix local = new Matrix();
            request.transform.matrix.invert(local);
            local.preConcat(request.pictureMatrix);
            local.preConcat(picture.imageMatrix);
            // Matrices are prepended, so this scale acts first. For example, a 1000-pixel-wide
            // bitmap with a 250-pixel blurred copy gives a factor of 4, which takes blurred pixel
            // 10 to bitmap pixel 40 before the image, picture and inverse stroke transforms apply.
            local.preScale((float) picture.bitmap.getWidth() / blurred.getWidth(), (float) picture.bitmap.getHeight() / blurred.getHeight());
            BitmapShader shader = new BitmapShader(blurred, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(local);
            this.strokePaint.setShader(shader);
            this.strokePaint.setFilterBitmap(true);
        }
        // Alpha is restored after drawing so opacity never compounds across draws. For example,
        // alpha 200 at opacity 0.5 draws at 100, and the clamp keeps opacities outside 0 to 1
        // within 0..255.
        int alpha = this.strokePaint.getAlpha();
        this.strokePaint.setAlpha(Math.max(0, Math.min(255, (int) (request.opacity * alpha))));
        // A request without a blend paint clears any mode left from an earlier draw.
        this.strokePaint.setXfermode(request.blendPaint != null ? request.blendPaint.getXfermode() : null);
        canvas.drawPath(this.path.path, this.strokePaint);
        this.strokePaint.setAlpha(alpha);
        canvas.restore();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public boolean isHit(float x, float y) {
        return false;
    }
    @Override
    public void setColor(int color) {
        // Setting the same color does nothing and sends no notification.
        if (this.color != color) {
            this.color = color;
            this.strokePaint.setColor(this.color);
            this.strokePaint.setStrokeWidth(this.strokeWidth);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setAntiAlias(true);
            this.strokePaint.setStrokeCap(this.strokeCap);
            notifyListener();
        }
    }
    @Override
    public int getColor() {
        return this.color;
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.color);
        parcel.writeFloat(this.strokeWidth);
        parcel.writeInt(this.strokeCap.ordinal());
        parcel.writeParcelable(this.path, flags);
        parcel.writeParcelable(this.bounds, flags);
        parcel.writeByte(this.blur ? (byte) 1 : (byte) 0);
    }
}
