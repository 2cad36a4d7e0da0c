// Stand-in for the bundled media library: the metadata of the current media item (title and subtitle).
package common;

public final class Tracks {
    public static final Tracks EMPTY = new Tracks(null, null);

    public final CharSequence title;
    public final CharSequence subtitle;

    public Tracks(CharSequence title, CharSequence subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
