// Stand-in for the bundled media library: a session command: a predefined code, or 0 for a custom action.
package mediasession;

import android.os.Bundle;

public final class SessionCommand {
    /** 0 for a custom command. */
    public final int commandCode;
    public final String customAction;
    public final Bundle customExtras;

    public SessionCommand(String customAction, Bundle customExtras) {
        this.commandCode = 0;
        this.customAction = customAction;
        this.customExtras = customExtras;
    }

    public SessionCommand(int commandCode) {
        this.commandCode = commandCode;
        this.customAction = "";
        this.customExtras = Bundle.EMPTY;
    }
}
