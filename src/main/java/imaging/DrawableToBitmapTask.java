/*
 * Draws a drawable into a new ARGB_8888 bitmap of width × height and hands it to a waiting thread
 * through result[0]. The result array's monitor guards both result[0] and created, so a waiter can
 * tell a real hand-over from a spurious wake-up.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.concurrent.atomic.AtomicBoolean;

/** Draws a drawable into a new bitmap of the given size, stores it in result[0] and wakes the waiter. */
public final class DrawableToBitmapTask implements Runnable {
    public final Drawable drawable;
    public final Bitmap[] result;
    public final int width;
    public final int height;
    public final AtomicBoolean created;

    public DrawableToBitmapTask(Drawable drawable, Bitmap[] result, int width, int height, AtomicBoolean created) {
        this.drawable = drawable;
        this.result = result;
        this.width = width;
        this.height = height;
        this.created = created;
    }

    @Override
    public void run() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints into its bounds, so these bounds make it fill the whole bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        // Both writes happen under the lock before notifyAll, so a waiter that checks created
        // under the same lock also sees result[0].
        synchronized (result) {
            result[0] = bitmap;
            created.set(true);
            result.notifyAll();
        }
    }
}
