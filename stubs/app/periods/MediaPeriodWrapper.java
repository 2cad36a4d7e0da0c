// Stand-in for the bundled media library: the window index and period id events of one period are sent for.
package app.periods;

public final class MediaPeriodWrapper {
    public final int windowIndex;
    /** The period id (an app.loading.TrackInfo), or null for window-wide events. */
    public final Object mediaPeriodId;

    public MediaPeriodWrapper(int windowIndex, Object mediaPeriodId) {
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
    }
}
