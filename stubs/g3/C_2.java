// Stand-in for the bundled media library: media format builder (second copy of the library).
package g3;

public final class C_2 {
    /** Average bitrate, or -1. */
    public int f = -1;
    /** Peak bitrate, or -1. */
    public int g = -1;
    /** Sample mime type. */
    public String k;
    /** Largest sample size in bytes, or -1. */
    public int l = -1;
    /** Channel count, or -1. */
    public int x = -1;
    /** Sample rate in Hz, or -1. */
    public int y = -1;
    /** PCM encoding, or -1. */
    public int z = -1;
}
