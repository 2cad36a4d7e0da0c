package app;

/** Counts sticker uses in this process. */
public final class StickerTracker {
    public static int uses;
    public static long lastUse;

    private StickerTracker() {
    }

    public static synchronized void noteUse() {
        uses++;
        lastUse = System.currentTimeMillis();
    }
}
