// SKELETON
package media.output;

public class MetadataReceiver {
}
