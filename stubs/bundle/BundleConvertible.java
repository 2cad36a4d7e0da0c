// SKELETON
package bundle;

public class BundleConvertible {
}
