// Stand-in for the bundled media library: a seek map that shifts every seek position by the start offset of its output (second copy).
package r3;

import app.backup.OffsetBitSource;

public final class c_2 implements m3.p_2 {
    public final OffsetBitSource a;
    public final m3.p_2 b;

    public c_2(OffsetBitSource owner, m3.p_2 seekMap) {
        this.a = owner;
        this.b = seekMap;
    }

    @Override
    public boolean b() {
        return b.b();
    }

    @Override
    public P0.C_2 e(long timeUs) {
        P0.C_2 points = b.e(timeUs);
        long offset = a.bits;
        P0.E_2 first = new P0.E_2(points.a.a, points.a.b + offset);
        P0.E_2 second = points.b == points.a ? first : new P0.E_2(points.b.a, points.b.b + offset);
        return new P0.C_2(first, second);
    }

    @Override
    public long f() {
        return b.f();
    }
}
