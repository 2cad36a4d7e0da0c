// Stand-in for the bundled media library: a queued media item with its queue id.
package u0;

public final class O {
    public final E_2 mediaItem;
    public final long queueId;

    public O(E_2 mediaItem, long queueId) {
        this.mediaItem = mediaItem;
        this.queueId = queueId;
    }
}
