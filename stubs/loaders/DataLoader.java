// Stand-in for Glide's ModelLoader (Glide is not on the build's class path).
package loaders;

/** Turns a model (URI, asset, bytes) into data for the image loader. */
public interface DataLoader {
}
