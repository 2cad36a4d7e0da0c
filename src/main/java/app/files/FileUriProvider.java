package app.files;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /**
     * A content URI of a message file under its own name: a copy at "shared/<id>/<name>" in the
     * cache, so the URI's third segment (MediaResolver.isLocalProviderUri) and its display name are
     * the name.
     */
    public static Uri createSharedUri(Context context, File file, long id, String name) throws IOException {
        String fileName = new File(String.valueOf(name)).getName();
        File copy = new File(new File(context.getCacheDir(), "shared/" + id), fileName.isEmpty() ? file.getName() : fileName);
        copy.getParentFile().mkdirs();
        app.ui.FutureUtils.copy(new FileInputStream(file), new FileOutputStream(copy));
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", copy);
    }
}
