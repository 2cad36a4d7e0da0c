// SKELETON
package ps;

public class PackHeaderReader {
}
