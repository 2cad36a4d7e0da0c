// Stand-in for the Kotlin runtime's platform probe: the Android SDK level, read by reflection.
package platform;

public final class PlatformVersion {
    /** Build.VERSION.SDK_INT, or null off Android. */
    public static final Integer apiLevel = read();

    private PlatformVersion() {
    }

    private static Integer read() {
        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            return value instanceof Integer ? (Integer) value : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
