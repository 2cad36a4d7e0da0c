// Stand-in for the bundled media library: facts about the device.
package util;

public final class DeviceInfo {
    public static final int sdkInt = android.os.Build.VERSION.SDK_INT;

    private DeviceInfo() {
    }
}
