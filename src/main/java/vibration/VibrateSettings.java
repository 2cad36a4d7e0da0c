package vibration;

/** Maps a vibrate pattern number (1..n, see enums.VibratePatterns) to its 0-based list index. */
public final class VibrateSettings {
    private VibrateSettings() {
    }

    public static int toIndex(int pattern) {
        return pattern - 1;
    }
}
