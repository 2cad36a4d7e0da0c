// SKELETON
package extractor;

public class PacketBuffer {
}
