// SKELETON
package app.futures;

public class ListenableFuture {
}
