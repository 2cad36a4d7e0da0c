// Stand-in for the bundled media library: turns 33-bit 90 kHz stream timestamps into microseconds, continuous
// across wraparound and offset so the first one maps to the first sample time.
package extractor;

public final class TimestampCorrector {
    private static final long WRAP = 1L << 33;

    /** The time the first timestamp maps to. */
    public final long firstSampleTimestampUs;
    private long offsetUs = -9223372036854775807L;
    private long lastTicks = -1;

    public TimestampCorrector(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
    }

    /** Adjusts a 90 kHz timestamp; picks the wrap that lands closest to the previous one. */
    public synchronized long adjust(long ticks90k) {
        if (ticks90k == -9223372036854775807L) {
            return ticks90k;
        }
        long ticks = ticks90k;
        if (lastTicks != -1) {
            long closest = (lastTicks + WRAP / 2) / WRAP;
            long below = (closest - 1) * WRAP + ticks90k;
            long above = closest * WRAP + ticks90k;
            ticks = Math.abs(below - lastTicks) < Math.abs(above - lastTicks) ? below : above;
        }
        lastTicks = ticks;
        long us = ticks * 1000000L / 90000L;
        if (offsetUs == -9223372036854775807L) {
            offsetUs = firstSampleTimestampUs - us;
        }
        return us + offsetUs;
    }
}
