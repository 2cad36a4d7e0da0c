// Stand-in for the bundled libraries' cache that keeps nothing.
package cache;

public final class EmptyCacheEntry implements CacheEntry {
    public static final EmptyCacheEntry INSTANCE = new EmptyCacheEntry();

    private EmptyCacheEntry() {
    }
}
