// Stand-in for the bundled media library: counters of a decoder or renderer, updated while it runs.
package app.data;

/** Readers synchronize on the object before reading, so the writer's updates are visible. */
public final class DecoderStats {
    public int decoderInitCount;
    public int decoderReleaseCount;
    public int queuedInputBufferCount;
    public int renderedOutputBufferCount;
    public int droppedBufferCount;

    public synchronized void ensureUpdated() {
    }
}
