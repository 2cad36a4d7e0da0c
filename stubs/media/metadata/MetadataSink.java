// SKELETON
package media.metadata;

public class MetadataSink {
}
