// SKELETON
package mediacompat;

public class AudioAttributesConverter {
}
