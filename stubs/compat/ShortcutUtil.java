// SKELETON
package compat;

public class ShortcutUtil {
}
