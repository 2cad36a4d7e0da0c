// Stand-in for the Play services runtime execution exception (not served): a task's failure.
package tasks;

public final class ExecutionFailure extends RuntimeException {
    public ExecutionFailure(Throwable cause) {
        super(cause);
    }
}
