package app.ui;

import android.text.SpannableString;
import android.text.util.Linkify;

/** Helpers for group notices (announcements). */
public final class GroupNoticeUtils {
    private GroupNoticeUtils() {
    }

    /** The text with its web links made clickable. */
    public static CharSequence linkifyText(String text) {
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        return spannable;
    }
}
