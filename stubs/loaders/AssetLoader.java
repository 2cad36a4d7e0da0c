// Stand-in for Glide's AssetUriLoader.
package loaders;

import android.content.res.AssetManager;

/** Loads file:///android_asset/ URIs through the fetcher source. */
public final class AssetLoader implements DataLoader {
    public final int kind;
    public final AssetManager assetManager;
    public final AssetFetcherSource source;

    public AssetLoader(int kind, AssetManager assetManager, AssetFetcherSource source) {
        this.kind = kind;
        this.assetManager = assetManager;
        this.source = source;
    }
}
