// SKELETON
package util;

public class DeviceInfo {
}
