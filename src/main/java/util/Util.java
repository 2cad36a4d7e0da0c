package util;

import app.backup.ActivityChecks;

/** Small helpers: background execution and lenient number parsing. */
public final class Util {
    private Util() {
    }

    public static void runInBackground(Runnable task) {
        ActivityChecks.execute(task);
    }

    /** The number in text, or 0 when it is not one. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
