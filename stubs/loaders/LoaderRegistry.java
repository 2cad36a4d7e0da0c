// Stand-in for Glide's MultiModelLoaderFactory.
package loaders;

/** The registry factories build their loaders from. */
public final class LoaderRegistry {
}
