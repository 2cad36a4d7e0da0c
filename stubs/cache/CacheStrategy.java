// Stand-in for the image loader's cache strategy: whether decoded results stay in memory.
package cache;

public final class CacheStrategy {
    public static final CacheStrategy DEFAULT_STRATEGY = new CacheStrategy(true);

    public final boolean memory;

    public CacheStrategy(boolean memory) {
        this.memory = memory;
    }
}
