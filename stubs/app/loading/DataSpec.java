// Stand-in for the bundled media library: what one load read (second copy of the load info).
package app.loading;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    public final long bytesLoaded;

    public DataSpec(Uri uri, long position, long bytesLoaded) {
        this.uri = uri;
        this.position = position;
        this.bytesLoaded = bytesLoaded;
    }
}
