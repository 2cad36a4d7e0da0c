// SKELETON
package mediacodec;

public class CodecInfo {
}
