// Stand-in for the bundled media library: identifies one period of a timeline (second copy of the period id).
package app.loading;

import java.util.Objects;

public final class TrackInfo {
    public final Object periodUid;
    public final long sequenceNumber;

    public TrackInfo(Object periodUid, long sequenceNumber) {
        this.periodUid = periodUid;
        this.sequenceNumber = sequenceNumber;
    }

    /** The same id for another period uid. */
    public TrackInfo withPeriodUid(Object newPeriodUid) {
        return periodUid.equals(newPeriodUid) ? this : new TrackInfo(newPeriodUid, sequenceNumber);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TrackInfo && ((TrackInfo) obj).periodUid.equals(periodUid)
                && ((TrackInfo) obj).sequenceNumber == sequenceNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(periodUid, sequenceNumber);
    }
}
