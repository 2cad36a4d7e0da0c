// Stand-in for the bundled media library: WAV seek map (second copy of the library): blocks of fixed size, positions by arithmetic.
package x3;

import java.math.RoundingMode;

public final class d_2 implements m3.p_2 {
    public final x1.e_2 a;
    public final int b;
    public final long c;
    public final long d;
    public final long e;

    public d_2(x1.e_2 format, int framesPerBlock, long dataStart, long dataEnd) {
        this.a = format;
        this.b = framesPerBlock;
        this.c = dataStart;
        this.d = (dataEnd - dataStart) / format.c;
        this.e = blockTimeUs(this.d);
    }

    private long blockTimeUs(long blockIndex) {
        return app.tasks.TimeScaling.scaleLargeValue(blockIndex * b, 1000000L, a.b, RoundingMode.DOWN);
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public media.extractor.SeekPoints e(long timeUs) {
        long blockIndex = app.tasks.TimeScaling.constrainValue((a.b * timeUs) / (b * 1000000L), 0L, d - 1);
        long position = c + blockIndex * a.c;
        long seekTimeUs = blockTimeUs(blockIndex);
        media.extractor.SeekPoint point = new media.extractor.SeekPoint(seekTimeUs, position);
        if (seekTimeUs >= timeUs || blockIndex == d - 1) {
            return new media.extractor.SeekPoints(point, point);
        }
        long next = blockIndex + 1;
        return new media.extractor.SeekPoints(point, new media.extractor.SeekPoint(blockTimeUs(next), c + next * a.c));
    }

    @Override
    public long f() {
        return e;
    }
}
