// Stand-in for the coroutine library's channel factory constants.
package channels;

public final class LogoutResult {
    /** Buffer size of a channel created with the default capacity. */
    public static final int defaultCapacity = 64;

    private LogoutResult() {
    }
}
