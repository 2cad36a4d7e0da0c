// Stand-in for the bundled media library: the window and period DRM events are sent for (second copy).
package app.drmevents;

public final class DrmEventRecord {
    public final int windowIndex;
    public final app.source.MediaPeriodId mediaPeriodId;

    public DrmEventRecord(int windowIndex, app.source.MediaPeriodId mediaPeriodId) {
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
    }
}
