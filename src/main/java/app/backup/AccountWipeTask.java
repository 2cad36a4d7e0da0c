/*
 * Runs one of four actions picked by kind, using context and path. Kind 0 hands the application
 * context and path to a kind-0 DeferredTask through ActivityChecks.execute. Kind 1 shows path in a
 * dialog that can only be closed with OK. Kind 2 clears Glide's memory caches, then passes path
 * and WebStorage to OriginClearCallback. Any other kind calls AaMailProfileSync.syncProfileSafely.
 */
package app.backup;

import app.ui.AaMailProfileSync;
import app.ui.OriginClearCallback;

import android.content.Context;
import android.util.Log;
import android.webkit.WebStorage;

/** Runs one of several small account tasks, chosen by {@code kind}. */
public final class AccountWipeTask implements Runnable {
    public final int kind;
    public final Context context;
    public final String path;

    public AccountWipeTask(int kind, Context context, String path) {
        this.kind = kind;
        this.context = context;
        this.path = path;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Context applicationContext = context.getApplicationContext();
                // In DeferredTask kind 0 the path becomes the logged reason, and flag false means
                // the 24-hour throttle applies.
                ActivityChecks.execute(new DeferredTask(0, applicationContext, this.path, false));
                return;
            case 1:
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setMessage(this.path);
                builder.setPositiveButton(android.R.string.ok, null).show();
                return;
            case 2:
                try {
                    com.bumptech.glide.Glide glide = com.bumptech.glide.Glide.get(context);
                    // Glide's check throws off the main thread; the empty catch then skips cache
                    // clearing silently and still goes on to web storage.
                    com.bumptech.glide.util.Util.assertMainThread();
                    glide.clearMemory();
                    glide.getBitmapPool().clearMemory();
                    glide.getArrayPool().clearMemory();
                } catch (Throwable th) {
                }
                try {
                    WebStorage webStorage = WebStorage.getInstance();
                    OriginClearCallback originClearCallback = new OriginClearCallback(this.path, webStorage);
                    webStorage.getOrigins(originClearCallback);
                } catch (Throwable t) {
                    Log.w("AAMailAccountWipe", "webxdc storage", t);
                }
                return;
            default:
                AaMailProfileSync.syncProfileSafely(context, this.path, false);
                return;
        }
    }
}
