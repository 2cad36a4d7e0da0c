// Stand-in for com.google.android.material.chip.ChipDrawable, whose private state the chip
// internals read (the served material 1.1.0 keeps it private): a rounded chip with its text and an
// optional close icon at the end.
package material.chip;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** Background, text and close icon of one chip. */
public class ChipDrawable extends Drawable {
    public CharSequence text;
    /** Whether the drawable draws the text itself rather than the chip's text view. */
    public boolean drawText;
    public Drawable closeIcon;
    public boolean closeIconVisible;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rectF = new RectF();

    public ChipDrawable(int backgroundColor, int textColor, float textSize) {
        backgroundPaint.setColor(backgroundColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = bounds.height() / 2f;
        rectF.set(bounds);
        canvas.drawRoundRect(rectF, radius, radius, backgroundPaint);
        if (drawText && text != null) {
            float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, 0, text.length(), bounds.left + radius, baseline, textPaint);
        }
        if (closeIconVisible && closeIcon != null) {
            getCloseIconTouchBounds(rectF);
            closeIcon.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            closeIcon.draw(canvas);
        }
    }

    /** The close icon's square at the end of the chip, empty when the icon is hidden. */
    public void getCloseIconTouchBounds(RectF out) {
        Rect bounds = getBounds();
        if (!closeIconVisible || closeIcon == null) {
            out.setEmpty();
            return;
        }
        out.set(bounds.right - bounds.height(), bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void getOutline(Outline outline) {
        Rect bounds = getBounds();
        outline.setRoundRect(bounds, bounds.height() / 2f);
        outline.setAlpha(getAlpha() / 255f);
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return backgroundPaint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
