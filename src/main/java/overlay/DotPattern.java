/*
 * Fills the canvas with a color and stamps square markers at the four corners of the item's
 * on-screen bounds, and also at the four edge midpoints when alternate is set. Both paths use
 * inverse fill, so clipping to either keeps only the area outside its outline. outerPath is a
 * fixed square, while innerPath is rebuilt on each draw from bounds, which is BoundsUtil.bounds
 * mapped through the request's transform matrix. Marker size comes from dimension resources and
 * shrinks for small bounds. Only colorRes and alternate are parceled; the paths, bounds and paint
 * are built in the constructor or in draw.
 */
package overlay;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import compat.ColorLookup;
import compat.ResourceCache;
import creators.CreatorFactory;
import editing.BoundsUtil;
import editing.ItemContent;
import editing.RenderRequest;
import transforms.TransformState;

import org.thoughtcrime.securesms.R;

public final class DotPattern implements ItemContent {
    public static final Parcelable.Creator<DotPattern> CREATOR = new CreatorFactory(29);
    public final boolean alternate;
    public final RectF bounds;
    public final int colorRes;
    public final Paint dotPaint;
    public final Path innerPath;
    public final Path outerPath;

    public DotPattern(int colorRes, boolean alternate) {
        this.outerPath = new Path();
        this.innerPath = new Path();
        this.bounds = new RectF();
        this.dotPaint = new Paint();
        this.colorRes = colorRes;
        this.alternate = alternate;
        this.outerPath.toggleInverseFillType();
        this.outerPath.moveTo(-1000.0f, -1000.0f);
        this.outerPath.lineTo(1000.0f, -1000.0f);
        this.outerPath.lineTo(1000.0f, 1000.0f);
        this.outerPath.lineTo(-1000.0f, 1000.0f);
        this.outerPath.close();
        // Path.reset in draw keeps the fill type, so this toggle lasts for the object's lifetime.
        this.innerPath.toggleInverseFillType();
    }
    @Override
    public void draw(RenderRequest request) {
        request.beginDraw();
        TransformState transform = request.transform;
        Canvas canvas = request.canvas;
        Resources resources = request.context.getResources();
        canvas.clipPath(this.outerPath);
        ThreadLocal typedValueCache = ResourceCache.typedValues;
        int sdkInt = Build.VERSION.SDK_INT;
        canvas.drawColor(sdkInt >= Build.VERSION_CODES.M ? ColorLookup.getColor(resources, this.colorRes) : resources.getColor(this.colorRes));
        Matrix matrix = transform.matrix;
        matrix.mapRect(this.bounds, BoundsUtil.bounds);
        int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.crop_corner_thickness);
        // Marker size is the smaller of the corner-size dimension and a third of the shorter side
        // minus 10. For example, a 48 px dimension on 120x600 bounds gives min(48, 40 - 10) = 30.
        int min = (int) Math.min(resources.getDimensionPixelSize(R.dimen.crop_corner_size), (Math.min(this.bounds.width(), this.bounds.height()) / 3.0f) - 10.0f);
        this.dotPaint.setColor(sdkInt >= Build.VERSION_CODES.M ? ColorLookup.getColor(resources, R.color.crop_corner_color) : resources.getColor(R.color.crop_corner_color));
        Matrix inverse = transform.inverseMatrix;
        // inverseMatrix is refreshed and applied only when the matrix is invertible; a singular
        // matrix leaves it as it was.
        if (transform.matrix.invert(inverse)) {
            transform.apply(inverse);
        }
        this.innerPath.reset();
        this.innerPath.moveTo(this.bounds.left, this.bounds.top);
        this.innerPath.lineTo(this.bounds.right, this.bounds.top);
        this.innerPath.lineTo(this.bounds.right, this.bounds.bottom);
        this.innerPath.lineTo(this.bounds.left, this.bounds.bottom);
        this.innerPath.close();
        canvas.clipPath(this.innerPath);
        canvas.translate(this.bounds.left, this.bounds.top);
        // Squares are drawn at the corners and, when alternating, at the edge midpoints.
        float stepX = (((this.bounds.right - this.bounds.left) - min) + dimensionPixelSize) / 2.0f;
        float stepY = (((this.bounds.bottom - this.bounds.top) - min) + dimensionPixelSize) / 2.0f;
        float start = -dimensionPixelSize;
        canvas.drawRect(start, start, min, min, this.dotPaint);
        // Translations accumulate: the walk goes down the left side, across the bottom, up the
        // right side and back along the top.
        canvas.translate(0.0f, stepY);
        if (this.alternate) {
            canvas.drawRect(start, start, min, min, this.dotPaint);
        }
        canvas.translate(0.0f, stepY);
        canvas.drawRect(start, start, min, min, this.dotPaint);
        canvas.translate(stepX, 0.0f);
        if (this.alternate) {
            canvas.drawRect(start, start, min, min, this.dotPaint);
        }
        canvas.translate(stepX, 0.0f);
        canvas.drawRect(start, start, min, min, this.dotPaint);
        canvas.translate(0.0f, -stepY);
        if (this.alternate) {
            canvas.drawRect(start, start, min, min, this.dotPaint);
        }
        canvas.translate(0.0f, -stepY);
        canvas.drawRect(start, start, min, min, this.dotPaint);
        canvas.translate(-stepX, 0.0f);
        if (this.alternate) {
            canvas.drawRect(start, start, min, min, this.dotPaint);
        }
        request.endDraw();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public boolean isHit(float x, float y) {
        // Points outside BoundsUtil.bounds, in the item's own untransformed coordinates, count as
        // hits.
        return !BoundsUtil.contains(x, y);
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.colorRes);
        parcel.writeByte(this.alternate ? (byte) 1 : (byte) 0);
    }
}
