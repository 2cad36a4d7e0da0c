package avatar;

import android.content.Context;

/** An image source for a recipient; the key names the image, "" when there is none. */
public interface Avatar {
    String getKey(Context context);
}
