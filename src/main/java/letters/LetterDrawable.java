/*
 * Draws a tile in two layers: first the shape, filled with the builder's colour, then the
 * builder's text in white, centred on the bounds. All settings are copied from a
 * LetterDrawableBuilder once, in the constructor. Only the text size changes later, and it is set
 * again on every draw from the current bounds.
 */
package letters;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;

/** A shape filled with a colour and one short text centred on it in white. */
public final class LetterDrawable extends ShapeDrawable {
    public final String text;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int width;
    public final int height;

    public LetterDrawable(LetterDrawableBuilder builder) {
        super(builder.shape);
        getPaint().setColor(builder.color);
        // toUpperCase without a locale argument uses the default locale.
        text = builder.upperCase ? builder.text.toUpperCase() : builder.text;
        width = builder.width;
        height = builder.height;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public static LetterDrawableBuilder builder() {
        return new LetterDrawableBuilder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // The text size is half of the shorter side: bounds of 100 x 60 px give a text size of 30
        // px.
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // ascent is negative, so (descent + ascent) / 2 is the offset from the baseline to the
        // middle of the glyphs; subtracting it centres the text vertically on centerY.
        float baseline = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.centerX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 when the builder left the width unset, so the bounds decide the size.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
