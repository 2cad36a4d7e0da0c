/*
 * Draws a fixed-size on/off switch by hand. On each draw it reads the CompoundButton's checked
 * state to choose the track colour and which end the thumb sits at.
 */
package org.thoughtcrime.securesms;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** An on/off switch drawn as a rounded track (green when on) with a white thumb. */
public class AAMailIosSwitch extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public AAMailIosSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Ignores the parent's measure specs and always asks for 51 by 31 dp; at density 3 that is
        // 153 by 93 px.
        setMeasuredDimension(Math.round(51 * density), Math.round(31 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        track.set(0, 0, getWidth(), height);
        paint.setColor(isChecked() ? 0xFF34C759 : 0xFFE9E9EA);
        canvas.drawRoundRect(track, height / 2, height / 2, paint);
        // The thumb stays 6.5% of the height away from the track's edges. With a height of 93 px
        // the inset is about 6 px and the thumb radius about 40 px.
        float inset = height * 0.065f;
        float radius = height / 2 - inset;
        // When checked, the thumb's centre sits one inset plus one radius in from the right edge;
        // when unchecked, the same distance in from the left.
        float cx = isChecked() ? getWidth() - inset - radius : inset + radius;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, height / 2, radius, paint);
    }
}
