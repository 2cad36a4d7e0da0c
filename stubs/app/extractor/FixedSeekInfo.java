// Stand-in for the bundled media library: an unseekable stream of a fixed (possibly unknown) duration.
package app.extractor;

public final class FixedSeekInfo implements SeekInfo {
    public final long durationUs;

    public FixedSeekInfo(long durationUs) {
        this.durationUs = durationUs;
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }
}
