// Stand-in for the bundled media library: media format builder (fields set directly, then passed to the format constructor).
package media.common;

import java.util.List;

public final class FormatBuilder {
    /** Language code. */
    public String d;
    /** Average bitrate in bits per second, or -1. */
    public int h = -1;
    /** Peak bitrate in bits per second, or -1. */
    public int i = -1;
    /** Container mime type. */
    public String l;
    /** Sample mime type. */
    public String m;
    /** Largest sample size in bytes, or -1. */
    public int n = -1;
    /** Codec initialization data. */
    public List p;
    /** Channel count, or -1. */
    public int E = -1;
    /** Sample rate in Hz, or -1. */
    public int F = -1;
    /** PCM encoding (AudioFormat ENCODING_* value), or -1. */
    public int G = -1;
    /** Accessibility (caption) channel, or -1. */
    public int J = -1;
}
