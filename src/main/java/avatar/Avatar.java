package avatar;

import android.content.Context;
import android.graphics.Bitmap;

/** An image source for a recipient; the key names the image, "" when there is none; null bitmap when unreadable. */
public interface Avatar {
    String getKey(Context context);

    Bitmap loadBitmap(Context context);
}
