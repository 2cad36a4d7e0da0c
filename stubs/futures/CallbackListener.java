// Stand-in for the bundled media library: runs when a future completes; kind 0 hands a loaded bitmap to its holder.
package futures;

import android.graphics.Bitmap;
import android.util.Log;
import java.util.concurrent.ExecutionException;

public final class CallbackListener implements Runnable {
    public final int kind;
    public final ListenableFuture future;
    public final Object target;

    public CallbackListener(int kind, ListenableFuture future, Object target) {
        this.kind = kind;
        this.future = future;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind != 0) {
            return;
        }
        bitmaps.BitmapHolder holder = (bitmaps.BitmapHolder) target;
        try {
            holder.onBitmapLoaded((Bitmap) future.get());
        } catch (ExecutionException | java.util.concurrent.CancellationException e) {
            Log.w("NotificationProvider", "Failed to load bitmap: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
