/*
 * Paints one color over everything outside BoundsUtil.bounds with an inverse-filled rectangle, and
 * counts touches outside those bounds as hits.
 */
package overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import creators.CreatorFactory;
import editing.BoundsUtil;
import editing.ItemContent;
import editing.RenderRequest;

/**
 * Fills everything outside the unit bounds with one color, hiding what lies outside the crop.
 */
public final class InverseFill implements ItemContent {
    public static final Parcelable.Creator<InverseFill> CREATOR = new CreatorFactory(33);
    public final int color;
    public final Path path = new Path();
    public final Paint paint = new Paint();

    public InverseFill(int color) {
        this.color = color;
        this.path.addRect(BoundsUtil.bounds, Path.Direction.CW);
        // Inverting the fill type makes drawPath paint the area outside the rectangle instead of
        // inside it.
        this.path.toggleInverseFillType();
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(RenderRequest request) {
        Canvas canvas = request.canvas;
        // The color's own alpha is scaled by the request opacity and clamped to 0..255; at opacity
        // 0.5 an opaque color draws with 127.
        int alpha = Math.max(0, Math.min(255, (int) (request.opacity * Color.alpha(this.color))));
        this.paint.setAlpha(alpha);
        canvas.drawPath(this.path, this.paint);
    }

    @Override
    public boolean isHit(float x, float y) {
        return !BoundsUtil.contains(x, y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the color goes into the parcel; the path and paint are not written.
        parcel.writeInt(this.color);
    }
}
