// Stand-in for the bundled media library: the controller end that receives a session's connection result.
package z1;

import android.os.Bundle;
import android.os.RemoteException;

public interface k_2 {
    /** Delivers the connection bundle under sequence number seq. */
    void t(int seq, Bundle connection) throws RemoteException;
}
