// Stand-in for the bundled media library: what a controller sends when it connects.
package mediasession;

import android.os.Bundle;

public final class ConnectionRequest {
    public final int libraryVersion;
    public final int interfaceVersion;
    public final String packageName;
    public final Bundle connectionHints;

    public ConnectionRequest(int libraryVersion, int interfaceVersion, String packageName, Bundle connectionHints) {
        this.libraryVersion = libraryVersion;
        this.interfaceVersion = interfaceVersion;
        this.packageName = packageName;
        this.connectionHints = connectionHints;
    }
}
