/*
 * Turns PCM data into fixed-size output samples. The constructor checks that format.c equals
 * format.d * format.a / 8, then builds an output format whose maximum sample size is about a tenth
 * of a second of data. b() publishes a seek map and that format, and a() resets the start time and
 * counters for a new position. c() or d() then buffer input in the track output and commit whole
 * blocks as at most one timestamped sample per call: the kind 0 variant uses c() and the kind 1
 * variant uses d().
 */
package x1;

import media.extractor.TrackOutput;
import P0.q_2;
import P0.r_2;

import Y3.E_2;

import g3.C_2;
import g3.D_2;
import g3.d0_2;

import java.math.RoundingMode;

import m3.j;
import m3.k_2;
import m3.s_2;

import media.common.MimeTypes;
import media.common.ParserException;
import media.common.FormatBuilder;
import media.common.Format;

import app.tasks.TimeScaling;

/**
 * kind picks the variant: 0 for the P0/media.common output types, 1 for the k_2/g3 types. Both behave the
 * same.
 */
public final class PassthroughOutputWriter implements OutputWriter, x3.b_2 {
    /**
     * The constructors require format.c to equal format.d * format.a / 8, and each committed block
     * adds one to the frame count used for timestamps.
     */
    public final Object wavFormat;
    /**
     * Frames committed since the last a() call, used to timestamp the next sample.
     */
    public long outputFrameCount;
    public final int kind;
    public final Object extractorOutput;
    public final Object trackOutput;
    public final Object format;
    /**
     * Set by a(); each sample time is this value plus the committed frames converted at format.b
     * per second.
     */
    public long startTimeUs;
    /**
     * pendingOutputBytes holds bytes that have been read but not yet emitted as samples.
     * outputFrameCount counts frames already emitted since the last reset.
     */
    public int pendingOutputBytes;
    public final int targetSampleSizeBytes;

    public PassthroughOutputWriter(r_2 extractorOutput, TrackOutput trackOutput, e_2 format, String mimeType, int encoding) throws ParserException {
        this.kind = 0;
        this.extractorOutput = extractorOutput;
        this.trackOutput = trackOutput;
        this.wavFormat = format;
        int channels = format.a;
        int frameRate = format.b;
        int bitsPerSample = format.d;
        int bytesPerFrame = (bitsPerSample * channels) / 8;
        int blockSize = format.c;
        // A block size that differs from the computed frame size is rejected as a malformed
        // container.
        if (blockSize != bytesPerFrame) {
            throw ParserException.createForMalformedContainer(null, "Expected block size: " + bytesPerFrame + "; got: " + blockSize);
        }
        int bytesPerSecond = frameRate * bytesPerFrame;
        int bitrate = bytesPerSecond * 8;
        // Example: with format.a = 2, format.d = 16 and format.b = 44100, bytesPerFrame is 4,
        // bytesPerSecond is 176400, bitrate is 1411200 and the target is max(4, 17640) = 17640
        // bytes; max keeps at least one frame when a tenth of a second is smaller than a frame.
        this.targetSampleSizeBytes = Math.max(bytesPerFrame, bytesPerSecond / 10);
        FormatBuilder builder = new FormatBuilder();
        // The container MIME type is fixed to audio/wav, the sample MIME type comes from the
        // caller, and both pass through normalizeMimeType.
        builder.l = MimeTypes.normalizeMimeType("audio/wav");
        builder.m = MimeTypes.normalizeMimeType(mimeType);
        builder.h = bitrate;
        builder.i = bitrate;
        builder.n = this.targetSampleSizeBytes;
        builder.E = channels;
        builder.F = frameRate;
        builder.G = encoding;
        this.format = new Format(builder);
    }

    @Override
    public final void a(long timeUs) {
        switch (this.kind) {
            case 0:
                // Both kinds reset the same way, so the next sample is stamped exactly timeUs.
                this.startTimeUs = timeUs;
                this.pendingOutputBytes = 0;
                this.outputFrameCount = 0L;
                return;
            default:
                this.startTimeUs = timeUs;
                this.pendingOutputBytes = 0;
                this.outputFrameCount = 0L;
                return;
        }
    }

    @Override
    public final void b(int dataStart, long dataEnd) {
        switch (this.kind) {
            case 0:
                // framesPerBlock is 1, matching the frame-sized blocks the constructor enforces.
                WavSeekMap seekMap = new WavSeekMap((e_2) this.wavFormat, 1, dataStart, dataEnd);
                r_2 extractorOutput = (r_2) this.extractorOutput;
                extractorOutput.u(seekMap);
                TrackOutput trackOutput = (TrackOutput) this.trackOutput;
                Format format = (Format) this.format;
                trackOutput.a(format);
                return;
            default:
                k_2 output = (k_2) this.extractorOutput;
                output.w(new x3.d_2((e_2) this.wavFormat, 1, dataStart, dataEnd));
                s_2 track = (s_2) this.trackOutput;
                D_2 trackFormat = (D_2) this.format;
                track.c(trackFormat);
                return;
        }
    }

    @Override
    public boolean c(q_2 input, long bytesLeft) {
        Object trackOutput;
        // Buffer up to the target size or until the input ends.
        while (true) {
            trackOutput = this.trackOutput;
            // The loop stops once bytesLeft is used up or the pending bytes reach the target; each
            // read asks for at most target minus buffered bytes, so pending bytes never exceed
            // targetSampleSizeBytes.
            if (bytesLeft <= 0L) {
                break;
            }
            int buffered = this.pendingOutputBytes;
            int target = this.targetSampleSizeBytes;
            if (buffered >= target) {
                break;
            }
            int toRead = (int) Math.min(target - buffered, bytesLeft);
            int read = ((TrackOutput) trackOutput).b(input, toRead, true);
            // A read of -1 counts as end of input: bytesLeft drops to zero, the loop exits, and
            // the method returns true after flushing whole blocks.
            if (read == -1) {
                bytesLeft = 0L;
                continue;
            }
            this.pendingOutputBytes += read;
            bytesLeft -= (long) read;
        }
        e_2 format = (e_2) this.wavFormat;
        int blockSize = format.c;
        // Only whole blocks are committed; a trailing partial block stays pending for the next
        // call.
        int blocks = this.pendingOutputBytes / blockSize;
        if (blocks > 0) {
            long startTime = this.startTimeUs;
            long frames = this.outputFrameCount;
            long rate = format.b;
            // Example: after 4410 committed frames at format.b = 44100, the sample starts 100000
            // microseconds after startTimeUs, rounded down.
            long timeUs = startTime + TimeScaling.scaleLargeValue(frames, 1000000L, rate, RoundingMode.DOWN);
            int size = blocks * blockSize;
            // offset is the number of leftover bytes written after this sample and becomes the new
            // pendingOutputBytes; with 17642 pending and a 4-byte block, 4410 blocks give a size
            // of 17640 and an offset of 2.
            int offset = this.pendingOutputBytes - size;
            ((TrackOutput) trackOutput).e(timeUs, 1, size, offset, null);
            this.outputFrameCount += (long) blocks;
            this.pendingOutputBytes = offset;
        }
        // False means the loop stopped at the target while bytes of the budget were still left.
        return bytesLeft <= 0L;
    }

    @Override
    public boolean d(j input, long bytesLeft) {
        // Same buffering and commit steps as c(), but on the kind 1 track output, with E_2.E
        // converting the frame count.
        while (bytesLeft > 0L) {
            int buffered = this.pendingOutputBytes;
            int target = this.targetSampleSizeBytes;
            if (buffered >= target) {
                break;
            }
            int toRead = (int) Math.min(target - buffered, bytesLeft);
            int read = ((s_2) this.trackOutput).e(input, toRead, true);
            if (read == -1) {
                bytesLeft = 0L;
                continue;
            }
            this.pendingOutputBytes += read;
            bytesLeft -= (long) read;
        }
        e_2 format = (e_2) this.wavFormat;
        int blockSize = format.c;
        int blocks = this.pendingOutputBytes / blockSize;
        if (blocks > 0) {
            long timeUs = this.startTimeUs + E_2.E(this.outputFrameCount, 1000000L, format.b);
            int size = blocks * blockSize;
            int offset = this.pendingOutputBytes - size;
            ((s_2) this.trackOutput).d(timeUs, 1, size, offset, null);
            this.outputFrameCount += (long) blocks;
            this.pendingOutputBytes = offset;
        }
        return bytesLeft <= 0L;
    }

    public PassthroughOutputWriter(k_2 extractorOutput, s_2 trackOutput, e_2 format, String mimeType, int encoding) throws d0_2 {
        this.kind = 1;
        this.extractorOutput = extractorOutput;
        this.trackOutput = trackOutput;
        this.wavFormat = format;
        int channels = format.a;
        int frameRate = format.b;
        int bitsPerSample = format.d;
        int bytesPerFrame = (bitsPerSample * channels) / 8;
        int blockSize = format.c;
        // Same check and sizes as the kind 0 constructor, but a mismatch throws d0_2, and mimeType
        // is stored without normalization and without a container MIME type.
        if (blockSize != bytesPerFrame) {
            throw d0_2.a(null, "Expected block size: " + bytesPerFrame + "; got: " + blockSize);
        }
        int bytesPerSecond = frameRate * bytesPerFrame;
        int bitrate = bytesPerSecond * 8;
        this.targetSampleSizeBytes = Math.max(bytesPerFrame, bytesPerSecond / 10);
        C_2 builder = new C_2();
        builder.k = mimeType;
        builder.f = bitrate;
        builder.g = bitrate;
        builder.l = this.targetSampleSizeBytes;
        builder.x = channels;
        builder.y = frameRate;
        builder.z = encoding;
        this.format = new D_2(builder);
    }
}
