/*
 * Keeps a chat background showing a bitmap that has been pre-scaled to exactly cover the view's
 * current size. When a BitmapDrawable is set, or the view gets a non-zero size, the remembered
 * source bitmap is scaled inside a task passed to ActivityChecks.execute. The result is posted
 * back to the view as a DispatchTask. applyDrawable sets a drawable without replacing the source.
 */
package org.thoughtcrime.securesms.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.backup.ActivityChecks;
import app.media.DispatchTask;

/** Image view (chat background) that re-scales its bitmap to each new size off the main thread, so it never stretches. */
public class ScaleStableImageView extends AppCompatImageView {
    public static final int INIT_FLAG = 0;
    private Bitmap source;

    public ScaleStableImageView(Context context) {
        this(context, null);
    }

    public ScaleStableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only a BitmapDrawable is kept as the source. Any other drawable, or null, clears the
        // source, so later size changes do nothing.
        source = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        super.setImageDrawable(drawable);
        // Before the first layout getWidth() is 0, so scaling waits for onSizeChanged.
        if (source != null && getWidth() > 0) rescale(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (source != null && w > 0 && h > 0) rescale(w, h);
    }

    private void rescale(int w, int h) {
        // Captures the bitmap now, so a setImageDrawable that arrives while the task runs does not
        // change what this task scales.
        Bitmap bitmap = source;
        ActivityChecks.execute(() -> {
            // Cover w x h keeping the aspect ratio, as centerCrop shows it.
            float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            // Example: a 1000x500 bitmap in a 400x400 view gives scale max(0.4, 0.8) = 0.8, so the
            // result is 800x400. Math.max(1, ...) stops either side from rounding to 0.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            post(new DispatchTask(3, this, new BitmapDrawable(getResources(), scaled)));
        });
    }

    /**
     * Goes through the superclass, so source keeps the original bitmap and no further rescale
     * starts.
     */
    public void applyDrawable(BitmapDrawable drawable) {
        super.setImageDrawable(drawable);
    }
}
