// Stand-in for the bundled libraries' source of the cache of a kind.
package cache;

public interface CacheProvider {
    CacheEntry getOrCreateCache(int kind);
}
