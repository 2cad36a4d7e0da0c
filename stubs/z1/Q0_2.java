// Stand-in for the bundled media library: a controller callback with its binder interface.
package z1;

import android.os.IInterface;

public final class Q0_2 {
    public final IInterface a;

    public Q0_2(IInterface binderInterface) {
        this.a = binderInterface;
    }
}
