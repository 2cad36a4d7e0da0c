// SKELETON
package mediacodec;

public class ThreadSupplier {
}
