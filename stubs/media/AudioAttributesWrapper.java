// SKELETON
package media;

public class AudioAttributesWrapper {
}
