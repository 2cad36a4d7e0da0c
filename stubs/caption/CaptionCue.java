// Stand-in for the bundled media library: one subtitle cue with its layout, storable in a Bundle.
package caption;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import bundle.BundleConvertible;

public final class CaptionCue implements BundleConvertible {
    public static final String KEY_TEXT = "0";
    public static final String KEY_TEXT_ALIGNMENT = "1";
    public static final String KEY_MULTI_ROW_ALIGNMENT = "2";
    public static final String KEY_BITMAP = "3";
    public static final String KEY_LINE = "4";
    public static final String KEY_LINE_TYPE = "5";
    public static final String KEY_LINE_ANCHOR = "6";
    public static final String KEY_POSITION = "7";
    public static final String KEY_POSITION_ANCHOR = "8";
    public static final String KEY_TEXT_ANCHOR = "9";
    public static final String KEY_TEXT_ANCHOR_VERTICAL = "10";
    public static final String KEY_TEXT_ANCHOR_HORIZONTAL = "11";
    public static final String KEY_SIZE = "12";
    public static final String KEY_WINDOW_COLOR = "13";
    public static final String KEY_WINDOW_COLOR_SET = "14";
    public static final String KEY_VERTICAL_TYPE = "15";
    public static final String KEY_SHEAR_DEGREES = "16";

    public final CharSequence text;
    public final Layout.Alignment textAlignment;
    public final Layout.Alignment multiRowAlignment;
    public final Bitmap bitmap;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float position;
    public final int positionAnchor;
    public final int textAnchor;
    public final float textAnchorVertical;
    public final float textAnchorHorizontal;
    public final float size;
    public final boolean windowColorSet;
    public final int windowColor;
    public final int verticalType;
    public final float shearDegrees;

    public CaptionCue(CharSequence text, Layout.Alignment textAlignment, Layout.Alignment multiRowAlignment, Bitmap bitmap,
            float line, int lineType, int lineAnchor, float position, int positionAnchor, int textAnchor,
            float textAnchorVertical, float textAnchorHorizontal, float size, boolean windowColorSet, int windowColor,
            int verticalType, float shearDegrees) {
        // Here a cue with neither text nor bitmap throws IllegalArgumentException; the media
        // library's Cue throws NullPointerException in that case and also rejects a cue with both
        // text and a bitmap, which this stub accepts.
        if (text == null && bitmap == null) {
            throw new IllegalArgumentException("A cue needs text or a bitmap");
        }
        this.text = text;
        this.textAlignment = textAlignment;
        this.multiRowAlignment = multiRowAlignment;
        this.bitmap = bitmap;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.position = position;
        this.positionAnchor = positionAnchor;
        this.textAnchor = textAnchor;
        this.textAnchorVertical = textAnchorVertical;
        this.textAnchorHorizontal = textAnchorHorizontal;
        this.size = size;
        this.windowColorSet = windowColorSet;
        this.windowColor = windowColor;
        this.verticalType = verticalType;
        this.shearDegrees = shearDegrees;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(KEY_TEXT, text);
        bundle.putSerializable(KEY_TEXT_ALIGNMENT, textAlignment);
        bundle.putSerializable(KEY_MULTI_ROW_ALIGNMENT, multiRowAlignment);
        bundle.putParcelable(KEY_BITMAP, bitmap);
        bundle.putFloat(KEY_LINE, line);
        bundle.putInt(KEY_LINE_TYPE, lineType);
        bundle.putInt(KEY_LINE_ANCHOR, lineAnchor);
        bundle.putFloat(KEY_POSITION, position);
        bundle.putInt(KEY_POSITION_ANCHOR, positionAnchor);
        bundle.putInt(KEY_TEXT_ANCHOR, textAnchor);
        bundle.putFloat(KEY_TEXT_ANCHOR_VERTICAL, textAnchorVertical);
        bundle.putFloat(KEY_TEXT_ANCHOR_HORIZONTAL, textAnchorHorizontal);
        bundle.putFloat(KEY_SIZE, size);
        bundle.putBoolean(KEY_WINDOW_COLOR_SET, windowColorSet);
        bundle.putInt(KEY_WINDOW_COLOR, windowColor);
        bundle.putInt(KEY_VERTICAL_TYPE, verticalType);
        bundle.putFloat(KEY_SHEAR_DEGREES, shearDegrees);
        return bundle;
    }
}
