// Stand-in for the bundled media library: a seek map that shifts every seek position by the start offset of its output.
package media.extractor;

import app.backup.OffsetBitSource;

public final class OffsetSeekMap implements media.extractor.SeekMap {
    public final OffsetBitSource owner;
    public final media.extractor.SeekMap seekMap;

    /** owner supplies the offset (its bits); seekMap answers; wrapped is the map being forwarded. */
    public OffsetSeekMap(OffsetBitSource owner, media.extractor.SeekMap seekMap, media.extractor.SeekMap wrapped) {
        this.owner = owner;
        this.seekMap = wrapped != null ? wrapped : seekMap;
    }

    @Override
    public boolean b() {
        return seekMap.b();
    }

    @Override
    public media.extractor.SeekPoints e(long timeUs) {
        media.extractor.SeekPoints points = seekMap.e(timeUs);
        long offset = owner.bits;
        media.extractor.SeekPoint first = new media.extractor.SeekPoint(points.first.timeUs, points.first.position + offset);
        media.extractor.SeekPoint second = points.second == points.first ? first : new media.extractor.SeekPoint(points.second.timeUs, points.second.position + offset);
        return new media.extractor.SeekPoints(first, second);
    }

    @Override
    public long f() {
        return seekMap.f();
    }
}
