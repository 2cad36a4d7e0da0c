package app;

/** Runs after a request finished; kind 1: the stats-sending request, which needs nothing more. */
public final class ActionCallback implements Runnable {
    public final int kind;

    public ActionCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        android.util.Log.i("ActionCallback", "request " + kind + " done");
    }
}
