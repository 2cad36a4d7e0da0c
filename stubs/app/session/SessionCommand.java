// Stand-in for the bundled media library: a session command (code 0 for a custom action); also carries the
// controller's result callback for commands sent to the session.
package app.session;

import android.os.Bundle;

public final class SessionCommand {
    public final int code;
    public final String customAction;
    public final Bundle extras;
    /** Receives the command's result, or null. */
    public SessionCallback callback;
    /** The controller stub the result is reported for. */
    public SessionStub stub;

    public SessionCommand(String customAction, Bundle extras) {
        this.code = 0;
        this.customAction = customAction;
        this.extras = extras;
    }

    public SessionCommand(int code) {
        this.code = code;
        this.customAction = "";
        this.extras = Bundle.EMPTY;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SessionCommand && ((SessionCommand) obj).code == code
                && ((SessionCommand) obj).customAction.equals(customAction);
    }

    @Override
    public int hashCode() {
        return code * 31 + customAction.hashCode();
    }
}
