// Stand-in for the bundled media library: calls into a session beyond what the platform controller offers.
package mediacompat;

import android.os.RemoteException;

public interface SessionBinder {
    AppState getPlaybackState() throws RemoteException;
}
