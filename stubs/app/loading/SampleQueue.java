// Stand-in for the bundled media library: receives the load and DRM events of a media source (second copy).
package app.loading;

import app.source.MediaLoadData;
import java.io.IOException;

/**
 * Callbacks for the load, downstream-format and DRM events of a period, each given with its window
 * index and TrackInfo period id.
 */
public interface SampleQueue {
    void onLoadStarted(int windowIndex, TrackInfo periodId, DataSpec load, MediaLoadData data);

    void onLoadCompleted(int windowIndex, TrackInfo periodId, DataSpec load, MediaLoadData data);

    void onLoadCanceled(int windowIndex, TrackInfo periodId, DataSpec load, MediaLoadData data);

    void onLoadError(int windowIndex, TrackInfo periodId, DataSpec load, MediaLoadData data, IOException error,
            boolean wasCanceled);

    void onDownstreamFormatChanged(int windowIndex, TrackInfo periodId, MediaLoadData data);

    void onDrmSessionAcquired(int windowIndex, TrackInfo periodId, int state);

    void onDrmKeysLoaded(int windowIndex, TrackInfo periodId);

    void onDrmKeysRestored(int windowIndex, TrackInfo periodId);

    void onDrmKeysRemoved(int windowIndex, TrackInfo periodId);

    void onDrmSessionManagerError(int windowIndex, TrackInfo periodId, Exception error);
}
