/*
 * Custom view that draws a ring progress indicator. It paints a full oval track in one color and,
 * over it, a round-capped arc whose sweep is progress times 360 degrees, starting at the top and
 * going clockwise.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class CircularProgressView extends View {
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public float progress;
    public final float strokeWidth;

    public CircularProgressView(Activity activity, int strokeWidth) {
        super(activity);
        this.strokeWidth = (float) strokeWidth;
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(this.strokeWidth);
        this.trackPaint.setColor(1426063360);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth(this.strokeWidth);
        this.arcPaint.setStrokeCap(Paint.Cap.ROUND);
        this.arcPaint.setColor(-8054);
        setWillNotDraw(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke plus one pixel so the stroke stays inside the view.
        // For example, a stroke of 8 on a 100-pixel-wide view gives horizontal bounds from 5 to
        // 95, and a progress of 0.25 sweeps 90 degrees.
        float inset = this.strokeWidth / 2.0f;
        this.bounds.set(1.0f + inset, 1.0f + inset, ((float) getWidth()) - (1.0f + inset), ((float) getHeight()) - (1.0f + inset));
        canvas.drawOval(this.bounds, this.trackPaint);
        canvas.drawArc(this.bounds, -90.0f, this.progress * 360.0f, false, this.arcPaint);
    }
}
