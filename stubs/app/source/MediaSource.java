// Stand-in for the bundled media library: a source of media with a timeline.
package app.source;

public interface MediaSource {
    /** The timeline of the source, or null before it is known. */
    app.media.MediaTimeline getTimeline();
}
