// Stand-in for the bundled media library: a controller connection being set up.
package mediasession;

import android.os.Bundle;

public final class ConnectionResult {
    public final callbacks.ControllerCallback callback;
    public final int libraryVersion;
    public final int interfaceVersion;
    /** Whether the connection comes from the session's own service. */
    public final boolean trusted;
    public final ControllerInfo controllerInfo;
    public final Bundle connectionHints;

    public ConnectionResult(callbacks.ControllerCallback callback, int libraryVersion, int interfaceVersion, boolean trusted,
            ControllerInfo controllerInfo, Bundle connectionHints) {
        this.callback = callback;
        this.libraryVersion = libraryVersion;
        this.interfaceVersion = interfaceVersion;
        this.trusted = trusted;
        this.controllerInfo = controllerInfo;
        this.connectionHints = connectionHints;
    }
}
