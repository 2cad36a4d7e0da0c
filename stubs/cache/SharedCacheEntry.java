// Stand-in for the bundled libraries' cache shared by all kinds that keep entries.
package cache;

public final class SharedCacheEntry implements CacheEntry {
}
