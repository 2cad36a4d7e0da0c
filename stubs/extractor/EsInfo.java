// Stand-in for the bundled media library: an elementary stream's info from a transport-stream
// program map; descriptorBytes holds its descriptor bytes.
package extractor;

public final class EsInfo {
    public final byte[] descriptorBytes;

    public EsInfo(byte[] descriptorBytes) {
        this.descriptorBytes = descriptorBytes;
    }
}
