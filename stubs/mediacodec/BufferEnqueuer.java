// SKELETON
package mediacodec;

public class BufferEnqueuer {
}
