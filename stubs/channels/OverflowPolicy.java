// Stand-in for the coroutine library's channel buffer-overflow policy.
package channels;

public enum OverflowPolicy {
    SUSPEND,
    DROP_OLDEST,
    DROP_LATEST
}
