// Stand-in for the bundled media library: the window and period DRM events are sent for.
package app.drm;

import app.source.MediaPeriodId;

public final class DrmEventInfo {
    public final int windowIndex;
    public final MediaPeriodId mediaPeriodId;

    public DrmEventInfo(int windowIndex, MediaPeriodId mediaPeriodId) {
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
    }
}
