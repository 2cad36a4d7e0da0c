package app.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/** Opens the system file picker for a result. */
public final class Navigator {
    private Navigator() {
    }

    /** Picks a file of the type (more types in extraTypes) for requestCode, starting at initialUri (API 26+). */
    public static void selectFile(Activity activity, String type, String[] extraTypes, int requestCode, Uri initialUri, boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type);
        if (extraTypes != null) intent.putExtra(Intent.EXTRA_MIME_TYPES, extraTypes);
        if (initialUri != null && Build.VERSION.SDK_INT >= 26) intent.putExtra("android.provider.extra.INITIAL_URI", initialUri);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        activity.startActivityForResult(intent, requestCode);
    }
}
