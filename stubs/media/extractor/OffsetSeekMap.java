// Stand-in for the bundled media library: a seek map that shifts every seek position by the start offset of its output.
package media.extractor;

import app.backup.OffsetBitSource;

public final class OffsetSeekMap implements P0.D_2 {
    public final OffsetBitSource owner;
    public final P0.D_2 seekMap;

    /** owner supplies the offset (its bits); seekMap answers; wrapped is the map being forwarded. */
    public OffsetSeekMap(OffsetBitSource owner, P0.D_2 seekMap, P0.D_2 wrapped) {
        this.owner = owner;
        this.seekMap = wrapped != null ? wrapped : seekMap;
    }

    @Override
    public boolean b() {
        return seekMap.b();
    }

    @Override
    public P0.C_2 e(long timeUs) {
        P0.C_2 points = seekMap.e(timeUs);
        long offset = owner.bits;
        P0.E_2 first = new P0.E_2(points.a.a, points.a.b + offset);
        P0.E_2 second = points.b == points.a ? first : new P0.E_2(points.b.a, points.b.b + offset);
        return new P0.C_2(first, second);
    }

    @Override
    public long f() {
        return seekMap.f();
    }
}
