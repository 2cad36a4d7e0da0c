/*
 * Maps between playback time and byte position for data stored as fixed-size blocks between
 * dataStart and dataEnd. The constructor derives the block count and duration once. e() finds the
 * block at or before a time, clamped to the valid blocks, and adds the following block when the
 * time falls between the two.
 */
package x1;

import media.extractor.SeekPoints;
import media.extractor.SeekMap;
import media.extractor.SeekPoint;

import java.math.RoundingMode;

import app.tasks.TimeScaling;

public final class WavSeekMap implements SeekMap {
    public final long durationUs;
    public final e_2 wavFormat;
    public final int framesPerBlock;
    public final long blockCount;
    public final long firstBlockPosition;

    public WavSeekMap(e_2 format, int framesPerBlock, long dataStart, long dataEnd) {
        this.wavFormat = format;
        this.framesPerBlock = framesPerBlock;
        this.firstBlockPosition = dataStart;
        // Integer division drops any trailing partial block.
        long blockCount = (dataEnd - dataStart) / format.c;
        this.blockCount = blockCount;
        this.durationUs = blockIndexToTimeUs(blockCount);
    }

    @Override
    public final boolean b() {
        return true;
    }

    /** Converts a block index to a time in microseconds. */
    public final long blockIndexToTimeUs(long blockIndex) {
        long frames = blockIndex * this.framesPerBlock;
        long rate = this.wavFormat.b;
        return TimeScaling.scaleLargeValue(frames, 1000000L, rate, RoundingMode.DOWN);
    }

    @Override
    public final SeekPoints e(long timeUs) {
        e_2 format = this.wavFormat;
        // Example: with format.b = 44100, framesPerBlock = 1, a 4-byte block and dataStart = 44,
        // timeUs 500000 gives block 22050 at byte 88244 and a seek time of 500000. That time is
        // not before timeUs, so a single point is returned.
        long blockIndex = (format.b * timeUs) / (this.framesPerBlock * 1000000L);
        long blockCount = this.blockCount;
        long clamped = TimeScaling.constrainValue(blockIndex, 0L, blockCount - 1);
        long startPosition = this.firstBlockPosition;
        long blockSize = format.c;
        long position = (clamped * blockSize) + startPosition;
        long seekTimeUs = blockIndexToTimeUs(clamped);
        SeekPoint point = new SeekPoint(seekTimeUs, position);
        // The last block has no successor, so it is returned alone even when it starts before
        // timeUs.
        if (seekTimeUs >= timeUs || clamped == blockCount - 1) {
            return new SeekPoints(point, point);
        }
        long next = clamped + 1;
        return new SeekPoints(point, new SeekPoint(blockIndexToTimeUs(next), (blockSize * next) + startPosition));
    }

    @Override
    public final long f() {
        return this.durationUs;
    }
}
