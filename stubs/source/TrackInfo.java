// Stand-in for the bundled media library: the period an analytics event is for (window index and period id).
package source;

public final class TrackInfo {
    public final int windowIndex;
    public final PeriodId periodId;

    public TrackInfo(int windowIndex, PeriodId periodId) {
        this.windowIndex = windowIndex;
        this.periodId = periodId;
    }
}
