// Stand-in for the bundled media library: a track format as the DRM session manager sees it.
package app.media;

public final class Format {
    public final String sampleMimeType;
    /** Scheme data of the protected content, or null for clear content. */
    public final Object drmInitData;

    public Format(String sampleMimeType, Object drmInitData) {
        this.sampleMimeType = sampleMimeType;
        this.drmInitData = drmInitData;
    }
}
