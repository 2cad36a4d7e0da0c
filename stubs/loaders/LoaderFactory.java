// Stand-in for Glide's ModelLoaderFactory.
package loaders;

/** Builds the loader of one model type. */
public interface LoaderFactory {
    DataLoader newLoader(LoaderRegistry registry);
}
