// Stand-in for the bundled media library: something with a uid and a timeline.
package app.data;

public interface UidHolder {
    Object getUid();

    app.media.MediaTimeline getMediaTimeline();
}
