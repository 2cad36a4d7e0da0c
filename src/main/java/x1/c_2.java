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
 * Field a picks the variant: 0 for the P0/media.common output types, 1 for the k_2/g3 types. Both behave the
 * same.
 */
public final class c_2 implements b_2, x3.b_2 {
    public final Object h;
    public long e;
    public final int a;
    public final Object f;
    public final Object g;
    public final Object i;
    public long c;
    /**
     * d holds bytes that have been read but not yet emitted as samples. e counts frames already
     * emitted since the last reset.
     */
    public int d;
    public final int b;

    public c_2(r_2 extractorOutput, TrackOutput trackOutput, e_2 format, String mimeType, int encoding) throws ParserException {
        this.a = 0;
        this.f = extractorOutput;
        this.g = trackOutput;
        this.h = format;
        int channels = format.a;
        int frameRate = format.b;
        int bitsPerSample = format.d;
        int bytesPerFrame = (bitsPerSample * channels) / 8;
        int blockSize = format.c;
        // Only formats whose block is exactly one frame are accepted. This lets blocks be counted
        // as frames below.
        if (blockSize != bytesPerFrame) {
            throw ParserException.createForMalformedContainer(null, "Expected block size: " + bytesPerFrame + "; got: " + blockSize);
        }
        int bytesPerSecond = frameRate * bytesPerFrame;
        int bitrate = bytesPerSecond * 8;
        // Target chunk is about 100 ms of audio, but never less than one frame. For example, 44100
        // Hz stereo 16-bit gives 4 bytes per frame and 176400 bytes per second, so the target is
        // 17640 and the bitrate 1411200.
        this.b = Math.max(bytesPerFrame, bytesPerSecond / 10);
        FormatBuilder builder = new FormatBuilder();
        builder.l = MimeTypes.normalizeMimeType("audio/wav");
        builder.m = MimeTypes.normalizeMimeType(mimeType);
        builder.h = bitrate;
        builder.i = bitrate;
        builder.n = this.b;
        builder.E = channels;
        builder.F = frameRate;
        builder.G = encoding;
        this.i = new Format(builder);
    }

    @Override
    public final void a(long timeUs) {
        switch (this.a) {
            case 0:
                this.c = timeUs;
                this.d = 0;
                this.e = 0L;
                return;
            default:
                this.c = timeUs;
                this.d = 0;
                this.e = 0L;
                return;
        }
    }

    @Override
    public final void b(int dataStart, long dataEnd) {
        switch (this.a) {
            case 0:
                g_2 seekMap = new g_2((e_2) this.h, 1, dataStart, dataEnd);
                r_2 extractorOutput = (r_2) this.f;
                extractorOutput.u(seekMap);
                TrackOutput trackOutput = (TrackOutput) this.g;
                Format format = (Format) this.i;
                trackOutput.a(format);
                return;
            default:
                k_2 output = (k_2) this.f;
                output.w(new x3.d_2((e_2) this.h, 1, dataStart, dataEnd));
                s_2 track = (s_2) this.g;
                D_2 trackFormat = (D_2) this.i;
                track.c(trackFormat);
                return;
        }
    }

    @Override
    public boolean c(q_2 input, long bytesLeft) {
        Object trackOutput;
        // Buffer up to the target size or until the input ends.
        while (true) {
            trackOutput = this.g;
            if (bytesLeft <= 0L) {
                break;
            }
            int buffered = this.d;
            int target = this.b;
            if (buffered >= target) {
                break;
            }
            // Never reads past the target or past the remaining byte budget.
            int toRead = (int) Math.min(target - buffered, bytesLeft);
            int read = ((TrackOutput) trackOutput).b(input, toRead, true);
            // -1 marks end of input. Zeroing bytesLeft ends the loop and makes the method return
            // true.
            if (read == -1) {
                bytesLeft = 0L;
                continue;
            }
            this.d += read;
            bytesLeft -= (long) read;
        }
        e_2 format = (e_2) this.h;
        int blockSize = format.c;
        // Only whole blocks are emitted; any partial block stays buffered for the next call.
        int blocks = this.d / blockSize;
        if (blocks > 0) {
            long startTime = this.c;
            long frames = this.e;
            long rate = format.b;
            // Time is counted from frames already emitted, rounded down. At 44100 Hz, 4410 emitted
            // frames give startTime + 100000 µs.
            long timeUs = startTime + TimeScaling.scaleLargeValue(frames, 1000000L, rate, RoundingMode.DOWN);
            int size = blocks * blockSize;
            int offset = this.d - size;
            ((TrackOutput) trackOutput).e(timeUs, 1, size, offset, null);
            this.e += (long) blocks;
            this.d = offset;
        }
        return bytesLeft <= 0L;
    }

    @Override
    public boolean d(j input, long bytesLeft) {
        while (bytesLeft > 0L) {
            int buffered = this.d;
            int target = this.b;
            if (buffered >= target) {
                break;
            }
            int toRead = (int) Math.min(target - buffered, bytesLeft);
            int read = ((s_2) this.g).e(input, toRead, true);
            if (read == -1) {
                bytesLeft = 0L;
                continue;
            }
            this.d += read;
            bytesLeft -= (long) read;
        }
        e_2 format = (e_2) this.h;
        int blockSize = format.c;
        int blocks = this.d / blockSize;
        if (blocks > 0) {
            long timeUs = this.c + E_2.E(this.e, 1000000L, format.b);
            int size = blocks * blockSize;
            int offset = this.d - size;
            ((s_2) this.g).d(timeUs, 1, size, offset, null);
            this.e += (long) blocks;
            this.d = offset;
        }
        return bytesLeft <= 0L;
    }

    public c_2(k_2 extractorOutput, s_2 trackOutput, e_2 format, String mimeType, int encoding) throws d0_2 {
        this.a = 1;
        this.f = extractorOutput;
        this.g = trackOutput;
        this.h = format;
        int channels = format.a;
        int frameRate = format.b;
        int bitsPerSample = format.d;
        int bytesPerFrame = (bitsPerSample * channels) / 8;
        int blockSize = format.c;
        if (blockSize != bytesPerFrame) {
            throw d0_2.a(null, "Expected block size: " + bytesPerFrame + "; got: " + blockSize);
        }
        int bytesPerSecond = frameRate * bytesPerFrame;
        int bitrate = bytesPerSecond * 8;
        this.b = Math.max(bytesPerFrame, bytesPerSecond / 10);
        C_2 builder = new C_2();
        builder.k = mimeType;
        builder.f = bitrate;
        builder.g = bitrate;
        builder.l = this.b;
        builder.x = channels;
        builder.y = frameRate;
        builder.z = encoding;
        this.i = new D_2(builder);
    }
}
