// Stand-in for the bundled media library: reads the RIFF/WAVE header of a WAV file.
package x1;

import P0.q_2;
import media.common.ParserException;

public final class WavHeaderReader {
    /** WAVE format types. */
    public static final int TYPE_PCM = 1;
    public static final int TYPE_FLOAT = 3;
    public static final int TYPE_EXTENSIBLE = 0xFFFE;

    private WavHeaderReader() {
    }

    /** Whether the input starts with a RIFF/WAVE header; peeks only. */
    public static boolean sniff(q_2 input) {
        byte[] header = new byte[12];
        boolean ok = input.f(header, 0, 12, true) && fourCc(header, 0).equals("RIFF") && fourCc(header, 8).equals("WAVE");
        input.n();
        return ok;
    }

    /**
     * Reads the RIFF header and the chunks up to and including "fmt ". Returns the format; type[0]
     * receives the WAVE format type.
     */
    public static e_2 readFormat(q_2 input, int[] type) throws ParserException {
        byte[] header = new byte[12];
        input.readFully(header, 0, 12);
        if (!fourCc(header, 0).equals("RIFF") || !fourCc(header, 8).equals("WAVE")) {
            throw ParserException.createForMalformedContainer(null, "Not a RIFF/WAVE file");
        }
        long size = skipToChunk(input, "fmt ");
        if (size < 16) {
            throw ParserException.createForMalformedContainer(null, "fmt chunk too small: " + size);
        }
        byte[] fmt = new byte[16];
        input.readFully(fmt, 0, 16);
        int formatType = le16(fmt, 0);
        int channels = le16(fmt, 2);
        int frameRate = (int) le32(fmt, 4);
        int blockSize = le16(fmt, 12);
        int bitsPerSample = le16(fmt, 14);
        long extra = size - 16 + (size & 1);
        if (formatType == TYPE_EXTENSIBLE && extra >= 10) {
            byte[] ext = new byte[10];
            input.readFully(ext, 0, 10);
            formatType = le16(ext, 8);
            extra -= 10;
        }
        input.h((int) extra);
        if (channels <= 0 || frameRate <= 0 || bitsPerSample <= 0) {
            throw ParserException.createForMalformedContainer(null, "Bad fmt chunk");
        }
        type[0] = formatType;
        return new e_2(channels, frameRate, blockSize, bitsPerSample);
    }

    /** Skips to the "data" chunk; returns {dataStart, dataEnd} (dataEnd clipped to the input length). */
    public static long[] readDataBounds(q_2 input) throws ParserException {
        long size = skipToChunk(input, "data");
        long start = input.getPosition();
        long end = start + size;
        long length = input.getLength();
        if (length != -1 && end > length) {
            end = length;
        }
        return new long[] {start, end};
    }

    /** Reads chunk headers, skipping other chunks, until the given id; returns its size. */
    private static long skipToChunk(q_2 input, String id) throws ParserException {
        byte[] chunk = new byte[8];
        while (true) {
            if (!input.b(chunk, 0, 8, true)) {
                throw ParserException.createForMalformedContainer(null, "No " + id.trim() + " chunk");
            }
            long size = le32(chunk, 4);
            if (fourCc(chunk, 0).equals(id)) {
                return size;
            }
            long skip = size + (size & 1);
            if (skip > Integer.MAX_VALUE) {
                throw ParserException.createForMalformedContainer(null, "Chunk too large to skip: " + fourCc(chunk, 0));
            }
            input.h((int) skip);
        }
    }

    /** The AudioFormat ENCODING_ value for the format, or -1 when it is not plain PCM. */
    public static int pcmEncoding(int formatType, int bitsPerSample) {
        if (formatType == TYPE_FLOAT) {
            return bitsPerSample == 32 ? android.media.AudioFormat.ENCODING_PCM_FLOAT : -1;
        }
        if (formatType != TYPE_PCM) {
            return -1;
        }
        switch (bitsPerSample) {
            case 8:
                return android.media.AudioFormat.ENCODING_PCM_8BIT;
            case 16:
                return android.media.AudioFormat.ENCODING_PCM_16BIT;
            case 24:
                return android.media.AudioFormat.ENCODING_PCM_24BIT_PACKED;
            case 32:
                return android.media.AudioFormat.ENCODING_PCM_32BIT;
            default:
                return -1;
        }
    }

    private static String fourCc(byte[] data, int offset) {
        return new String(data, offset, 4, java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static int le16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    private static long le32(byte[] data, int offset) {
        return (data[offset] & 0xFFL) | (data[offset + 1] & 0xFFL) << 8 | (data[offset + 2] & 0xFFL) << 16
                | (data[offset + 3] & 0xFFL) << 24;
    }
}
