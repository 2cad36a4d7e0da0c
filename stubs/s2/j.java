// Stand-in for the image loader's disk cache strategy (obfuscated DiskCacheStrategy); c = none.
package s2;

public final class j {
    public static final j c = new j(false);

    public final boolean cacheResult;

    public j(boolean cacheResult) {
        this.cacheResult = cacheResult;
    }
}
