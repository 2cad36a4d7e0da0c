// SKELETON
package media.extractor;

public class Extractor {
}
