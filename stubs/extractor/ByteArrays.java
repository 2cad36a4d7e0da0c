// SKELETON
package extractor;

public class ByteArrays {
}
