package x1;

import P0.q_2;

import X3.H_2;
import X3.O;
import X3.w_2;
import X3.z_2;

import z0.n_2;
import z0.u_2;
import z0.y_2;

public interface OutputWriter {
    void b(int dataStart, long dataEnd);

    void a(long timeUs);

    /**
     * In PassthroughOutputWriter, returns true once bytesLeft is used up or the input ends.
     */
    boolean c(q_2 input, long bytesLeft) throws H_2, O, X3.b_2, X3.g_2, w_2, z_2, z0.a_2, z0.d_2, n_2, z0.q_2, u_2, y_2;
}
