// Stand-in for the bundled libraries' cache held per kind.
package cache;

public interface CacheEntry {
}
