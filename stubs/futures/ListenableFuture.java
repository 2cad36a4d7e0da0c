// SKELETON
package futures;

public class ListenableFuture {
}
