// Stand-in for the coroutine library's buffered channel.
package channels;

public class ChipDrawable {
    /** Slots the buffer holds; 0 is a rendezvous channel, Integer.MAX_VALUE unlimited. */
    public final int capacity;

    public ChipDrawable(int capacity) {
        this.capacity = capacity;
    }
}
