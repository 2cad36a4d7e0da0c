package enums;

/** The vibrate settings as numbered values, 1 to count (stored settings are 0-based indexes into them). */
public final class VibratePatterns {
    private VibratePatterns() {
    }

    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
