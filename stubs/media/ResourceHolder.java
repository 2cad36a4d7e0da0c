// SKELETON
package media;

public class ResourceHolder {
}
