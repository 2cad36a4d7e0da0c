package util;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/** MIME type of a content or file URI, or null when none is known. */
public final class MediaUtil {
    private MediaUtil() {
    }

    public static String getMimeType(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) return context.getContentResolver().getType(uri);
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(java.util.Locale.ROOT));
    }
}
