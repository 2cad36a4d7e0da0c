// SKELETON
package viewcompat;

public class ViewHelper {
}
