// Stand-in for the bundled media library: a playlist item's uid and current timeline (second copy).
package playback;

public final class HolderSnapshot {
    public final Object uid;
    public MediaTimeline timeline;

    public HolderSnapshot(Object uid, MediaTimeline timeline) {
        this.uid = uid;
        this.timeline = timeline;
    }
}
