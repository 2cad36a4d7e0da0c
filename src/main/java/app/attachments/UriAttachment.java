/*
 * Holds what is known of an attachment given by URI and can copy its content into a new blob file
 * of the selected account. The copy is named after the given file name, else the provider's
 * display name, else the URI's last path segment.
 */
package app.attachments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import accounts.AccountHolder;

/** An attachment given by a content or file URI, with what is known about it. */
public final class UriAttachment {
    public final Uri uri;
    public final Uri thumbnailUri;
    public final String contentType;
    public final long size;
    public final int width;
    public final int height;
    public final String fileName;
    public final String caption;
    public final boolean voiceNote;

    public UriAttachment(Uri uri, Uri thumbnailUri, String contentType, long size, int width, int height, String fileName, String caption, boolean voiceNote) {
        this.uri = uri;
        this.thumbnailUri = thumbnailUri;
        this.contentType = contentType;
        this.size = size;
        this.width = width;
        this.height = height;
        this.fileName = fileName;
        this.caption = caption;
        this.voiceNote = voiceNote;
    }

    /** Copies the content into the selected account's blob folder; the copy's path, or null when it cannot be read. */
    public String resolvePath(Context context) {
        String name = fileName != null ? fileName : displayName(context);
        String ext = "";
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // Requiring dot > 0 keeps a leading dot in the name: ".nomedia" has no extension and falls
        // to the MIME type, while "photo.jpg" splits into "photo" and ".jpg".
        if (dot > 0) {
            ext = name.substring(dot);
            name = name.substring(0, dot);
        } else {
            // A name without an extension takes one from the content type, for example ".png" for
            // image/png; an unknown type leaves it empty.
            String known = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
            if (known != null) ext = "." + known;
        }
        // A missing or empty name becomes "file" before the blob file is created.
        String path = AccountHolder.createBlobFile(AccountHolder.getContext(context), name == null || name.isEmpty() ? "file" : name, ext);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            // A stream that cannot be opened gives null, as does any read or write exception
            // below.
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read stops returning bytes.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return path;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Asks the content provider for the display name; a failed or empty query falls back to the
     * URI's last path segment, which may be null.
     */
    private String displayName(Context context) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception ignored) {
        }
        return uri.getLastPathSegment();
    }
}
