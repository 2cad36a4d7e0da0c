// Stand-in for Glide's UriLoader.LocalUriFetcherFactory.
package loaders;

import android.net.Uri;

import com.bumptech.glide.load.data.e_2;

/** Makes the fetcher of one local URI. */
public interface UriFetcherSource {
    e_2 openFetcher(Uri uri);
}
