// Stand-in for the bundled media library: a track format as the DRM session manager sees it (second copy).
package playback;

public final class TrackFormat {
    public final String sampleMimeType;
    public final boolean protectedContent;

    public TrackFormat(String sampleMimeType, boolean protectedContent) {
        this.sampleMimeType = sampleMimeType;
        this.protectedContent = protectedContent;
    }
}
