// Stand-in for the bundled media library: an elementary stream's info from a transport-stream
// program map (obfuscated); s holds its descriptor bytes.
package F5;

public final class b_2 {
    public final byte[] s;

    public b_2(byte[] s) {
        this.s = s;
    }
}
