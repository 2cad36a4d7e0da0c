// Stand-in for the image loader's uri model: the source a request loads from.
package media;

import android.net.Uri;

public final class UriModel {
    public final Uri uri;

    public UriModel(Uri uri) {
        this.uri = uri;
    }
}
