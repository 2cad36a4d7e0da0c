// Stand-in for the bundled media library: receives DRM session events of a media source.
package app.drm;

import app.source.MediaPeriodId;

public interface DrmEventListener {
    void onDrmSessionAcquired(int windowIndex, MediaPeriodId mediaPeriodId, int state);

    void onDrmSessionManagerError(int windowIndex, MediaPeriodId mediaPeriodId, Exception error);

    void onDrmSessionReleased(int windowIndex, MediaPeriodId mediaPeriodId);
}
