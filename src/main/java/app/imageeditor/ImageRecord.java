package app.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.LruCache;

import creators.CreatorFactory;
import editing.BoundsUtil;
import editing.ItemContent;
import editing.RenderRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An image shown from a URI (a picked photo, or a sticker under file:///android_asset/), fitted
 * into the unit bounds with its aspect ratio kept. The bitmap loads in the background on first
 * draw; the primary image then reports its size and crop matrix to the request's image listener.
 */
public final class ImageRecord implements ItemContent {
    public static final Parcelable.Creator<ImageRecord> CREATOR = new CreatorFactory(32);
    private static final String TAG = "ImageRecord";
    private static final String ASSET_PREFIX = "/android_asset/";
    /** Longest side of the blurred copy; drawn stretched over the picture it is the picture blurred. */
    private static final int BLUR_SIZE = 32;
    private static final ExecutorService loader = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Decoded bitmaps by URI and size, so undo and recreation do not decode again. */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public final Uri uri;
    public final boolean primary;
    public final int fullSize;
    public final int previewSize;
    public Bitmap bitmap;
    private Bitmap blurred;
    /** The load in progress, or null. */
    public Object target;
    /** Maps the bitmap's pixels into the unit bounds. */
    public final Matrix imageMatrix = new Matrix();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ImageRecord(Uri uri, boolean primary, int fullSize, int previewSize) {
        this.uri = uri;
        this.primary = primary;
        this.fullSize = fullSize;
        this.previewSize = previewSize;
    }

    @Override
    public void draw(RenderRequest request) {
        if (this.bitmap == null) {
            load(request);
            return;
        }
        Canvas canvas = request.canvas;
        this.paint.setAlpha(Math.max(0, Math.min(255, (int) (request.opacity * 255))));
        this.paint.setXfermode(request.blendPaint != null ? request.blendPaint.getXfermode() : null);
        canvas.drawBitmap(this.bitmap, this.imageMatrix, this.paint);
        if (this.primary) {
            request.picture = this;
            request.pictureMatrix.set(request.transform.matrix);
        }
    }

    /** The bitmap halved, each step averaging 2x2 pixels, until its longer side is at most BLUR_SIZE. */
    public Bitmap blurred() {
        if (this.blurred == null) {
            Bitmap small = this.bitmap;
            while (Math.max(small.getWidth(), small.getHeight()) > BLUR_SIZE) {
                small = Bitmap.createScaledBitmap(small, Math.max(1, small.getWidth() / 2), Math.max(1, small.getHeight() / 2), true);
            }
            this.blurred = small;
        }
        return this.blurred;
    }

    /**
     * Starts loading unless a load is running. The result is applied on the main thread, as long
     * as this load is still the record's target.
     */
    public void load(RenderRequest request) {
        if (this.target != null) {
            return;
        }
        final Object load = new Object();
        this.target = load;
        final Context context = request.context.getApplicationContext();
        final int maxSize = Math.max(this.fullSize, this.previewSize);
        loader.execute(() -> {
            Bitmap result = null;
            try {
                result = decode(context, this.uri, maxSize);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Cannot load " + this.uri, e);
            }
            final Bitmap loaded = result;
            mainHandler.post(() -> {
                if (this.target != load) {
                    return;
                }
                this.target = null;
                if (loaded != null) {
                    applyBitmap(request, loaded);
                    request.listener.onChanged();
                }
            });
        });
    }

    /**
     * Takes the loaded bitmap. A primary image tells the image listener its size and the matrix
     * that fits the unit bounds to its aspect ratio.
     */
    public void applyBitmap(RenderRequest request, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.blurred = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        this.imageMatrix.setRectToRect(new RectF(0, 0, width, height), BoundsUtil.bounds, Matrix.ScaleToFit.CENTER);
        if (this.primary && request.imageListener != null) {
            Matrix cropMatrix = new Matrix();
            if (width > height) {
                cropMatrix.setScale(1f, (float) height / width);
            } else {
                cropMatrix.setScale((float) width / height, 1f);
            }
            request.imageListener.onImageSizeChanged(this, cropMatrix, new Point(width, height));
        }
    }

    /**
     * Decodes the image so that its longer side is at most maxSize pixels.
     */
    public static Bitmap decode(Context context, Uri uri, int maxSize) throws IOException {
        String key = uri + "|" + maxSize;
        Bitmap cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > maxSize) {
            float scale = (float) maxSize / longSide;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        cache.put(key, bitmap);
        return bitmap;
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        String path = uri.getPath();
        if ("file".equals(uri.getScheme()) && path != null && path.startsWith(ASSET_PREFIX)) {
            return context.getAssets().open(path.substring(ASSET_PREFIX.length()));
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No stream for " + uri);
        }
        return in;
    }

    @Override
    public boolean isHit(float x, float y) {
        if (this.bitmap == null) {
            return BoundsUtil.contains(x, y);
        }
        RectF area = new RectF();
        this.imageMatrix.mapRect(area, new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()));
        return area.contains(x, y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.uri, flags);
        parcel.writeByte(this.primary ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.fullSize);
        parcel.writeInt(this.previewSize);
    }
}
