// Stand-in for the bundled libraries' future completed by a task run on an executor.
package threads;

public final class ExecutorFuture extends concurrent.BaseFuture {
}
