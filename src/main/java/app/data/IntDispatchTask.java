package app.data;

import android.app.ProgressDialog;

/** Main-thread step carrying one int; kind 5 sets a progress dialog's progress. */
public final class IntDispatchTask implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public IntDispatchTask(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((ProgressDialog) target).setProgress(value);
    }
}
