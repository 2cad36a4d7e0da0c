/*
 * Holds editable text and its color, measures it into a box centered on the element's origin, and
 * draws one centered row per line. setText and setColor notify the listener only when the value
 * really changes, and draw rebinds the weak listener to the one carried by each render request
 * before painting. getTextBounds serves both draw, which places the first baseline from it, and
 * isHit.
 */
package overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import creators.CreatorFactory;
import editing.ItemColorHolder;
import editing.ItemListener;
import editing.RenderRequest;

import java.lang.ref.WeakReference;

/**
 * Text placed on the image: one or more lines, centered on the element's origin.
 */
public final class TextContent extends ListenerHolder implements ItemColorHolder {
    public static final Parcelable.Creator<TextContent> CREATOR = new CreatorFactory(31);
    /** Line height in the element's own space, a tenth of the unit bounds. */
    public static final float TEXT_SIZE = 200f;
    public String text;
    public int color;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextContent(String text, int color) {
        // Null text is stored as an empty string, so split and measureText always have a value.
        this.text = text == null ? "" : text;
        this.color = color;
        this.textPaint.setTextSize(TEXT_SIZE);
        this.textPaint.setColor(color);
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        String value = text == null ? "" : text;
        if (!value.equals(this.text)) {
            this.text = value;
            notifyListener();
        }
    }

    @Override
    public int getColor() {
        return this.color;
    }

    @Override
    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            this.textPaint.setColor(color);
            notifyListener();
        }
    }

    /** The area the text covers, at least one line high and one line wide. */
    public RectF getTextBounds() {
        // A limit of -1 keeps trailing empty pieces, so "a\n" measures and draws as two lines.
        String[] lines = this.text.split("\n", -1);
        // Starting at TEXT_SIZE gives empty or short text a width of 200; "" yields a 200-wide box
        // one font spacing high.
        float width = TEXT_SIZE;
        for (String line : lines) {
            width = Math.max(width, this.textPaint.measureText(line));
        }
        float height = lines.length * this.textPaint.getFontSpacing();
        return new RectF(-width / 2f, -height / 2f, width / 2f, height / 2f);
    }

    @Override
    public void draw(RenderRequest request) {
        ItemListener requestListener = request.listener;
        // The request's listener replaces the held one whenever they differ, so later changes
        // notify whoever drew last.
        if (requestListener != this.listener.get()) {
            this.listener = new WeakReference<>(requestListener);
        }
        Canvas canvas = request.canvas;
        // The top byte of the color is its alpha; at opacity 0.5 an alpha of 255 becomes 127.
        int alpha = Math.max(0, Math.min(255, (int) (request.opacity * (this.color >>> 24))));
        this.textPaint.setColor(this.color);
        this.textPaint.setAlpha(alpha);
        // The blend paint's xfermode is used when given, otherwise normal drawing.
        this.textPaint.setXfermode(request.blendPaint != null ? request.blendPaint.getXfermode() : null);
        RectF area = getTextBounds();
        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        float lineHeight = this.textPaint.getFontSpacing();
        // Ascent is negative, so subtracting it puts the first line's top on the box's top edge.
        float baseline = area.top - metrics.ascent;
        for (String line : this.text.split("\n", -1)) {
            float lineWidth = this.textPaint.measureText(line);
            canvas.drawText(line, -lineWidth / 2f, baseline, this.textPaint);
            baseline += lineHeight;
        }
        // Resets the paint's alpha to the color's own after the opacity-scaled draw.
        this.textPaint.setColor(this.color);
    }

    @Override
    public boolean isHit(float x, float y) {
        return getTextBounds().contains(x, y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.text);
        parcel.writeInt(this.color);
    }
}
