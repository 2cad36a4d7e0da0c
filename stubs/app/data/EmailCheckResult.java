// Stand-in for the bundled media library: a caller of a media source, told when its timeline changes.
package app.data;

public interface EmailCheckResult {
    void onSourceInfoRefreshed(app.source.MediaSource source, app.media.MediaTimeline timeline);
}
