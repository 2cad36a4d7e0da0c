// Stand-in for the bundled media library: the outcome of one timestamp search step.
package seeking;

public final class SearchResult {
    /** Nothing found in the searched range. */
    public static final SearchResult NO_RESULT = new SearchResult(-9223372036854775807L, -3, -1);

    /** The timestamp found, or -9223372036854775807 when the position is exact. */
    public final long timestamp;
    /** 0 position found, -1 target lies before the range, -2 target lies after it, -3 no result. */
    public final int type;
    /** The byte position to continue from. */
    public final long bytePosition;

    public SearchResult(long timestamp, int type, long bytePosition) {
        this.timestamp = timestamp;
        this.type = type;
        this.bytePosition = bytePosition;
    }
}
