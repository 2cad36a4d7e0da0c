// Stand-in for the bundled media library: numeric helpers (second copy of the library).
package Y3;

import java.math.RoundingMode;

public final class E_2 {
    private E_2() {
    }

    /** Returns timestamp * multiplier / divisor, rounded down, without overflow. */
    public static long E(long timestamp, long multiplier, long divisor) {
        return app.tasks.TimeScaling.scaleLargeValue(timestamp, multiplier, divisor, RoundingMode.FLOOR);
    }
}
