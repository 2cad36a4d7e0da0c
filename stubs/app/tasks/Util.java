// Stand-in for the bundled media library: device description and player helpers.
package app.tasks;

import android.os.Build;

public final class Util {
    /** Device, model and API level, as the library logs them. */
    public static final String DEVICE_INFO = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", "
            + Build.VERSION.SDK_INT;
    /** Same text as DEVICE_INFO. */
    public static final String info = DEVICE_INFO;

    private Util() {
    }

    /**
     * Whether a notification should offer pause (true) rather than play: the player wants to play,
     * is not idle or ended, and is not held back by suppression unless playIfSuppressed.
     */
    public static boolean shouldShowPauseButton(common.Player player, boolean playIfSuppressed) {
        return player.getPlayWhenReady()
                && player.getPlaybackState() != common.Player.STATE_IDLE
                && player.getPlaybackState() != common.Player.STATE_ENDED
                && (playIfSuppressed || player.getPlaybackSuppressionReason() == 0);
    }
}
