// Stand-in for the bundled media library: receives DRM session events (second copy).
package app.drmevents;

public interface DrmEventSink {
    void onDrmSessionAcquired(int windowIndex, app.source.MediaPeriodId mediaPeriodId, int state);
}
