// Stand-in for the bundled media library: receives the results of a controller's commands.
package app.session;

import android.os.Bundle;
import android.os.RemoteException;

public interface SessionCallback {
    void onResult(SessionStub stub, int sequenceNumber, Bundle result) throws RemoteException;
}
