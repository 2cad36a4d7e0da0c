// Stand-in for the bundled media library: identifies one period of a timeline (third copy of the period id).
package source;

import java.util.Objects;

public final class PeriodId {
    public final Object uid;
    public final int adGroupIndex;
    public final long sequenceNumber;

    public PeriodId(Object uid, int adGroupIndex, long sequenceNumber) {
        this.uid = uid;
        this.adGroupIndex = adGroupIndex;
        this.sequenceNumber = sequenceNumber;
    }

    public boolean isAd() {
        return adGroupIndex != -1;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PeriodId && ((PeriodId) obj).uid.equals(uid) && ((PeriodId) obj).adGroupIndex == adGroupIndex
                && ((PeriodId) obj).sequenceNumber == sequenceNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, adGroupIndex, sequenceNumber);
    }
}
