// Stand-in for the bundled media library: one update of a source's state (its timeline).
package app.updates;

public final class SourceUpdate {
    public final app.media.MediaTimeline timeline;

    public SourceUpdate(app.media.MediaTimeline timeline) {
        this.timeline = timeline;
    }
}
