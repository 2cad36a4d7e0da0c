package app.ui;

import android.content.res.Resources;

import org.thoughtcrime.securesms.ConversationItem;

/** Moves a conversation item with a reply swipe and fades its reply icon in. */
public final class SwipeAnimations {
    /** The swipe distance (64 dp) past which a release replies. */
    public static final float swipeThresholdPx = 64 * Resources.getSystem().getDisplayMetrics().density;

    /** Shifts the item by dx in the given direction (1, or -1 for right-to-left); the icon shows fully at the threshold. */
    public static void applySwipeAnimation(ConversationItem item, float dx, float direction) {
        item.setTranslationX(dx * direction);
        if (item.replyIcon != null) {
            item.replyIcon.setAlpha(Math.min(1f, dx / swipeThresholdPx));
        }
    }
}
