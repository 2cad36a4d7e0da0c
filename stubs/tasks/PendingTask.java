// Stand-in for the Play services task (not served): the state of an asynchronous operation.
package tasks;

public class PendingTask {
    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Exception exception;
    public Object result;
}
