package app.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.ExecutionException;

import app.recipients.AvatarSource;

/** Loads an avatar picture at launcher icon size. */
public final class AvatarBitmapLoader {
    private AvatarBitmapLoader() {
    }

    /** The source's picture scaled to the launcher icon size; fails when there is none or it cannot be read. */
    public static Bitmap loadBitmap(Context context, AvatarSource source) throws ExecutionException, InterruptedException {
        String path = source.getAvatarPath();
        Bitmap bitmap = path == null || path.isEmpty() ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) throw new ExecutionException(new IllegalStateException("no avatar picture: " + path));
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
