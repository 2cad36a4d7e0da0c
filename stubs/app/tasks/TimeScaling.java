// Stand-in for the bundled media library: numeric helpers for time scaling.
package app.tasks;

import java.math.BigInteger;
import java.math.RoundingMode;

public final class TimeScaling {
    private TimeScaling() {
    }

    /**
     * Returns value * multiplier / divisor rounded as asked, without overflowing when the product
     * does not fit in a long.
     */
    public static long scaleLargeValue(long value, long multiplier, long divisor, RoundingMode roundingMode) {
        if (value == 0 || multiplier == 0) {
            return 0;
        }
        long high = Math.multiplyHigh(value, multiplier);
        long low = value * multiplier;
        if ((high == 0 && low >= 0) || (high == -1 && low < 0)) {
            return divide(low, divisor, roundingMode);
        }
        return new java.math.BigDecimal(BigInteger.valueOf(value).multiply(BigInteger.valueOf(multiplier)))
                .divide(java.math.BigDecimal.valueOf(divisor), 0, roundingMode).longValueExact();
    }

    private static long divide(long dividend, long divisor, RoundingMode roundingMode) {
        long quotient = dividend / divisor;
        long remainder = dividend - quotient * divisor;
        if (remainder == 0) {
            return quotient;
        }
        boolean negative = (dividend < 0) != (divisor < 0);
        switch (roundingMode) {
            case DOWN:
                return quotient;
            case UP:
                return negative ? quotient - 1 : quotient + 1;
            case FLOOR:
                return negative ? quotient - 1 : quotient;
            case CEILING:
                return negative ? quotient : quotient + 1;
            default:
                return java.math.BigDecimal.valueOf(dividend)
                        .divide(java.math.BigDecimal.valueOf(divisor), 0, roundingMode).longValueExact();
        }
    }

    /** Returns value limited to [min, max]. */
    public static long constrainValue(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }
}
