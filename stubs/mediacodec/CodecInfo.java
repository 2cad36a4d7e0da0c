// Stand-in for the bundled media library: a codec the device offers.
package mediacodec;

public final class CodecInfo {
    public final String name;
    public final String mimeType;
    /** Whether the codec can run without an output surface and attach one later. */
    public final boolean detachedSurfaceSupported;

    public CodecInfo(String name, String mimeType, boolean detachedSurfaceSupported) {
        this.name = name;
        this.mimeType = mimeType;
        this.detachedSurfaceSupported = detachedSurfaceSupported;
    }
}
