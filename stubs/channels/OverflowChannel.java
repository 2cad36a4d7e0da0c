// Stand-in for the coroutine library's buffered channel that drops elements when full.
package channels;

public class OverflowChannel extends ChipDrawable {
    /** DROP_OLDEST or DROP_LATEST: which element a full buffer gives up. */
    public final OverflowPolicy onBufferOverflow;

    public OverflowChannel(int capacity, OverflowPolicy onBufferOverflow) {
        super(capacity);
        this.onBufferOverflow = onBufferOverflow;
    }
}
