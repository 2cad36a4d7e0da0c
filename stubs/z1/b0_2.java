// Stand-in for the bundled media library: a controller end in the same process (gets the state as a binder).
package z1;

import android.os.Bundle;

public final class b0_2 implements k_2 {
    public Bundle lastConnection;
    public int lastSeq = -1;

    @Override
    public void t(int seq, Bundle connection) {
        lastSeq = seq;
        lastConnection = connection;
    }
}
