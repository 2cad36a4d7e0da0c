// Stand-in for Glide's AssetUriLoader.AssetFetcherFactory.
package loaders;

import android.content.res.AssetManager;

import com.bumptech.glide.load.data.e_2;

/** Makes the fetcher of one asset path. */
public interface AssetFetcherSource {
    e_2 openAsset(AssetManager assetManager, String path);
}
