// Stand-in for the bundled media library: a controller of a session.
package z1;

import android.os.Bundle;
import android.os.Looper;

public final class w_2 {
    public final v_2 c = new v_2();
    public final Looper applicationLooper;
    /** Calls that ran once the controller was ready. */
    public final java.util.List<e0_2> readyCalls = new java.util.ArrayList<>();
    /** The session this controller sends commands to, or null. */
    public r0_2 session;

    public w_2(Looper applicationLooper) {
        this.applicationLooper = applicationLooper;
    }

    /** Throws unless called on the controller's application thread. */
    public void N0() {
        if (Looper.myLooper() != applicationLooper) {
            throw new IllegalStateException("MediaController method is called from a wrong thread.");
        }
    }

    /** Runs a call that waited for the controller. */
    public void u0(e0_2 call) {
        readyCalls.add(call);
    }

    /** Sends a custom command; the future holds the session's result. */
    public util.concurrent.ListenableFuture M0(f1_2 command, Bundle args) {
        util.concurrent.SettableFuture result = new util.concurrent.SettableFuture();
        if (session == null || session.j() || !c.i0()) {
            result.k(new f_2(-100, null));
        } else {
            result.k(session.onCustomCommand(command, args));
        }
        return result;
    }
}
