// SKELETON
package mediacodec;

public class CodecAdapterFactory {
}
