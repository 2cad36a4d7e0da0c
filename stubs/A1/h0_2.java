// Stand-in for the bundled media library: one item of a legacy session queue.
package A1;

public final class h0_2 {
    /** The platform queue item, when one was made. */
    public final Object item;
    public final W_2 description;
    public final long queueId;

    public h0_2(Object item, W_2 description, long queueId) {
        if (queueId == -1) {
            throw new IllegalArgumentException("Id cannot be QueueItem.UNKNOWN_ID");
        }
        this.item = item;
        this.description = description;
        this.queueId = queueId;
    }
}
