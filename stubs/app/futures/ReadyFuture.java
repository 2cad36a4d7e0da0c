// SKELETON
package app.futures;

public class ReadyFuture {
}
