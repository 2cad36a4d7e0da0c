package media;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

/** Opens media by uri; the app's own file provider serves uris of the form .../kind/id/name. */
public final class MediaResolver {
    public static final String LOCAL_AUTHORITY = "org.thoughtcrime.securesms.fileprovider";

    private MediaResolver() {
    }

    /** Only a uri of exactly kind/id/name; a deeper one (a file in an account's folder) names its file by query. */
    public static boolean isLocalProviderUri(Uri uri) {
        return "content".equals(uri.getScheme()) && LOCAL_AUTHORITY.equals(uri.getAuthority())
                && uri.getPathSegments().size() == 3;
    }

    public static InputStream openStream(Context context, Uri uri) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("No stream for " + uri);
        }
        return in;
    }
}
