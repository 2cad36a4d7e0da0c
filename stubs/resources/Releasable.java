// Stand-in for the font provider's content query wrapper: queries a provider, then is released.
package resources;

import android.database.Cursor;
import android.net.Uri;

public interface Releasable {
    Cursor query(Uri uri, String[] projection, String[] selectionArgs);

    void close();
}
