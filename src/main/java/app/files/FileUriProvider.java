package app.files;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Makes content URIs, through the app's FileProvider, for files the app hands to other apps. */
public final class FileUriProvider {
    private static final FileUriProvider INSTANCE = new FileUriProvider();

    private FileUriProvider() {
    }

    public static FileUriProvider getInstance() {
        return INSTANCE;
    }

    /** A new, empty image file in the cache's "captures" folder, as a content URI another app may write. */
    public static Uri createImageUri(Context context) {
        File dir = new File(context.getCacheDir(), "captures");
        dir.mkdirs();
        File file = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
