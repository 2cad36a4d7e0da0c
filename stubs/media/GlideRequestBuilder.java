// Stand-in for the image loader's RequestBuilder: what to load, how to cache it, then a blocking
// submit. Only animated images (GIF) are decoded, at their original size.
package media;

import com.bumptech.glide.Glide;
import com.bumptech.glide.o_2;

import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import cache.CacheStrategy;
import drawable.AnimatedImage;

public final class GlideRequestBuilder {
    public final Glide glide;
    public Class<?> type;
    public CacheStrategy cacheStrategy = CacheStrategy.DEFAULT_STRATEGY;
    public UriModel model;

    public GlideRequestBuilder(Glide glide, Class<?> type) {
        this.glide = glide;
        this.type = type;
    }

    public GlideRequestBuilder apply(o_2 options) {
        if (options.decodeType != null) {
            type = options.decodeType;
        }
        return this;
    }

    /** A copy that can be configured without changing this builder. */
    public GlideRequestBuilder configure() {
        GlideRequestBuilder copy = new GlideRequestBuilder(glide, type);
        copy.cacheStrategy = cacheStrategy;
        copy.model = model;
        return copy;
    }

    public GlideRequestBuilder withCache(CacheStrategy strategy) {
        cacheStrategy = strategy;
        return this;
    }

    public GlideRequestBuilder load(UriModel model) {
        this.model = model;
        return this;
    }

    /** Loads now; the sizes are ignored (original size). Failures surface from get(). */
    public Future<Object> submit(int width, int height) {
        FutureTask<Object> task = new FutureTask<>(this::decode);
        task.run();
        return task;
    }

    private Object decode() throws Exception {
        if (type != AnimatedImage.class) {
            throw new IllegalArgumentException("Cannot decode to " + type);
        }
        Object key = Arrays.asList(model.uri, type);
        Object cached = null;
        if (cacheStrategy.memory) {
            synchronized (glide.memoryCache) {
                cached = glide.memoryCache.get(key);
            }
        }
        if (cached != null) {
            return cached;
        }
        AnimatedImage image;
        try (InputStream in = glide.context.getContentResolver().openInputStream(model.uri)) {
            image = AnimatedImage.decode(in);
        }
        if (cacheStrategy.memory) {
            synchronized (glide.memoryCache) {
                glide.memoryCache.put(key, image);
            }
        }
        return image;
    }
}
