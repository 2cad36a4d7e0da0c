// Stand-in for Glide's UriLoader.
package loaders;

/** Loads content and file URIs through the fetcher source. */
public final class ContentUriLoader implements DataLoader {
    public final UriFetcherSource source;

    public ContentUriLoader(UriFetcherSource source) {
        this.source = source;
    }
}
