// SKELETON
package mediacodec;

public class CodecAdapter {
}
