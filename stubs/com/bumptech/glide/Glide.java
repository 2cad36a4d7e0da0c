// Stand-in for Glide (com.bumptech.glide.Glide; the image loader is not on the build's class
// path): one per process, with a memory cache of decoded results, bitmap and array pools and the
// disk cache directory.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import media.GlideRequestManager;

public final class Glide {
    /** Bitmaps kept for reuse. */
    public static final class BitmapPool {
        public final List<Bitmap> bitmaps = new ArrayList<>();

        public synchronized void clearMemory() {
            bitmaps.clear();
        }
    }

    /** Byte arrays kept for reuse. */
    public static final class ArrayPool {
        public final List<byte[]> arrays = new ArrayList<>();

        public synchronized void clearMemory() {
            arrays.clear();
        }
    }

    private static Glide instance;

    public final Context context;
    /** Decoded results by key, least recently used first. */
    public final LinkedHashMap<Object, Object> memoryCache = new LinkedHashMap<>(16, 0.75f, true);
    private final BitmapPool bitmapPool = new BitmapPool();
    private final ArrayPool arrayPool = new ArrayPool();

    private Glide(Context context) {
        this.context = context;
    }

    public static synchronized Glide get(Context context) {
        if (instance == null) {
            instance = new Glide(context.getApplicationContext());
        }
        return instance;
    }

    public static GlideRequestManager with(Context context) {
        return new GlideRequestManager(get(context));
    }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    public ArrayPool getArrayPool() {
        return arrayPool;
    }

    /** Empties the memory cache and both pools. */
    public void clearMemory() {
        synchronized (memoryCache) {
            memoryCache.clear();
        }
        bitmapPool.clearMemory();
        arrayPool.clearMemory();
    }

    /** Deletes the files of the disk cache directory (cache/image_manager_disk_cache). */
    public void clearDiskCache() {
        File[] files = new File(context.getCacheDir(), "image_manager_disk_cache").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
