// Stand-in for the bundled media library: carries a connection state to an in-process controller as a binder.
package z1;

import android.os.Binder;

public final class h_2 extends Binder {
    public final i_2 state;

    public h_2(i_2 state) {
        this.state = state;
    }
}
