package app.recipients;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Something with an avatar: its picture file, if any, and a drawn fallback. */
public interface AvatarSource {
    /** The picture file, or null. */
    String getAvatarPath();

    Drawable getFallbackAvatar(Context context, boolean large);
}
