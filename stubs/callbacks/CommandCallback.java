// Stand-in for the bundled media library: logs the outcome of a custom command sent to a session.
package callbacks;

import android.util.Log;

public final class CommandCallback {
    public final String action;
    public final int kind;
    /** The last outcome: a result, or a Throwable. */
    public Object outcome;

    public CommandCallback(String action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    public void onSuccess(Object result) {
        outcome = result;
    }

    public void onFailure(Throwable error) {
        outcome = error;
        Log.w("MediaController", "Custom command " + action + " failed", error);
    }
}
