// SKELETON
package bundle;

public class FormatInfo {
}
