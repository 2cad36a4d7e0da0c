// SKELETON
package media.player;

public class DecoderFactory {
}
