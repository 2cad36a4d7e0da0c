// Stand-in for androidx.documentfile's package-private DocumentsContractApi19: document uri checks
// and the document's MIME type from its provider.
package documents;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

public final class DocumentHelper {
    private DocumentHelper() {
    }

    public static boolean isDocumentUri(Context context, Uri uri) {
        return DocumentsContract.isDocumentUri(context, uri);
    }

    /** The provider's MIME type of the document, "application/octet-stream" when it has none. */
    public static String getMimeType(Context context, Uri uri) {
        String type = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {DocumentsContract.Document.COLUMN_MIME_TYPE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                type = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            type = null;
        }
        return type != null ? type : "application/octet-stream";
    }
}
