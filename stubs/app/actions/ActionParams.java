// Stand-in for the bundled media library: what a background action works on.
package app.actions;

public final class ActionParams {
    public final String id;
    public final android.net.Uri uri;

    public ActionParams(String id, android.net.Uri uri) {
        this.id = id;
        this.uri = uri;
    }
}
