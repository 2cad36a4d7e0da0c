package app.backup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Helpers of the chat list screens. */
public class StoragePermission {
    /**
     * Runs the task when files may be written to shared storage (always from Android 10 on);
     * otherwise asks an activity for the permission and does not run it.
     */
    public static void runWithPermission(Context context, Runnable task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            task.run();
        } else if (context instanceof Activity) {
            ((Activity) context).requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }
}
