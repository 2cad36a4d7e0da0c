package numeric;

/**
 * Word arithmetic for the field products in AppUtil.
 */
public final class LogFormatter {

    private LogFormatter() {
    }

    /**
     * a * b + c + d for unsigned 32-bit values held in longs; the result fits in 64 bits (read
     * unsigned).
     */
    public static long multiplyAdd(long a, long b, long c, long d) {
        return a * b + c + d;
    }
}
