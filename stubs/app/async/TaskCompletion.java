// Stand-in for the Play services task library's internals: completes the task a caller waits on.
package app.async;

import com.google.android.gms.tasks.TaskCompletionSource;

public class TaskCompletion {
    /** The task; failures are set on it directly. */
    public final TaskCompletionSource<Object> task = new TaskCompletionSource<>();

    public void setResult(Object result) {
        task.setResult(result);
    }
}
