// Stand-in for the bundled media library: hands work for a frame processor (its owner) to the right thread.
package app.effects;

public final class AllocatorFactory {
    /** The owner (an app.video.FrameProcessor). */
    public final Object owner;

    public AllocatorFactory(Object owner) {
        this.owner = owner;
    }
}
