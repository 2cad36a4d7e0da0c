// Stand-in for the bundled media library: which data a load carried (type, track, media times).
package app.source;

public final class MediaLoadData {
    /** Data type: 1 media, 4 manifest, ... */
    public final int dataType;
    /** Track type, or -1 when the data is not for one track. */
    public final int trackType;
    public final Object trackFormat;
    public final long mediaStartTimeMs;
    public final long mediaEndTimeMs;

    public MediaLoadData(int dataType, int trackType, Object trackFormat, long mediaStartTimeMs, long mediaEndTimeMs) {
        this.dataType = dataType;
        this.trackType = trackType;
        this.trackFormat = trackFormat;
        this.mediaStartTimeMs = mediaStartTimeMs;
        this.mediaEndTimeMs = mediaEndTimeMs;
    }
}
