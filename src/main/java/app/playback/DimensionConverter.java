package app.playback;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/** Pixel and scaled-pixel conversions with the platform's non-linear font scaling (API 34+). */
public final class DimensionConverter {
    private DimensionConverter() {
    }

    /** The sp value that px pixels correspond to. */
    public static float pxToSp(int px, DisplayMetrics metrics) {
        return TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_SP, px, metrics);
    }
}
