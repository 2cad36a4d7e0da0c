// Stand-in for the bundled media library: identifies one period of a timeline (and an ad in it).
package app.source;

import java.util.Objects;

/**
 * Unlike the library's id, this stub keeps no next-ad-group index, so equals and hashCode compare
 * only the four fields shown here.
 */
public final class MediaPeriodId {
    public final Object periodUid;
    /** Ad group index, or -1 outside ads. */
    public final int adGroupIndex;
    public final int adIndexInAdGroup;
    public final long windowSequenceNumber;

    public MediaPeriodId(Object periodUid, long windowSequenceNumber) {
        this(periodUid, -1, -1, windowSequenceNumber);
    }

    public MediaPeriodId(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber) {
        this.periodUid = periodUid;
        this.adGroupIndex = adGroupIndex;
        this.adIndexInAdGroup = adIndexInAdGroup;
        this.windowSequenceNumber = windowSequenceNumber;
    }

    /** The same id for another period uid. */
    public MediaPeriodId copyWithPeriodUid(Object newPeriodUid) {
        return periodUid.equals(newPeriodUid) ? this
                : new MediaPeriodId(newPeriodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber);
    }

    public boolean isAd() {
        return adGroupIndex != -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaPeriodId)) {
            return false;
        }
        MediaPeriodId other = (MediaPeriodId) obj;
        return periodUid.equals(other.periodUid) && adGroupIndex == other.adGroupIndex
                && adIndexInAdGroup == other.adIndexInAdGroup && windowSequenceNumber == other.windowSequenceNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(periodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber);
    }
}
