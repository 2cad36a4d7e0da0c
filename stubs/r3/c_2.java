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
    public media.extractor.SeekPoints e(long timeUs) {
        media.extractor.SeekPoints points = b.e(timeUs);
        long offset = a.bits;
        media.extractor.SeekPoint first = new media.extractor.SeekPoint(points.first.timeUs, points.first.position + offset);
        media.extractor.SeekPoint second = points.second == points.first ? first : new media.extractor.SeekPoint(points.second.timeUs, points.second.position + offset);
        return new media.extractor.SeekPoints(first, second);
    }

    @Override
    public long f() {
        return b.f();
    }
}
