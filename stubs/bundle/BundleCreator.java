// SKELETON
package bundle;

public class BundleCreator {
}
