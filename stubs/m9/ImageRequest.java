// Stand-in for the image loader's request builder: size (p), transformations (b0), no animation
// (a0), cache strategy (T), then J(view) decodes the Uri off the main thread into the view.
package m9;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

import z2.BitmapTransform;

public final class ImageRequest {
    public final Activity activity;
    public final Uri uri;
    public int width = -1;
    public int height = -1;
    public BitmapTransform[] transforms = new BitmapTransform[0];
    public boolean animate = true;
    public s2.j cacheStrategy;

    public ImageRequest(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public ImageRequest p(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageRequest b0(BitmapTransform... transforms) {
        this.transforms = transforms;
        return this;
    }

    public ImageRequest a0() {
        this.animate = false;
        return this;
    }

    public ImageRequest T(s2.j strategy) {
        this.cacheStrategy = strategy;
        return this;
    }

    public void J(ImageView view) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.w("ImageRequest", "Cannot load " + uri, e);
            }
            if (bitmap == null) {
                return;
            }
            int w = width > 0 ? width : bitmap.getWidth();
            int h = height > 0 ? height : bitmap.getHeight();
            for (BitmapTransform transform : transforms) {
                bitmap = transform.transform(bitmap, w, h);
            }
            Bitmap result = bitmap;
            view.post(() -> view.setImageBitmap(result));
        }).start();
    }
}
