package arithmetic;

/**
 * Arithmetic on 192-bit natural numbers held as six little-endian 32-bit words (x[0] least
 * significant), the halves of the 384-bit field products in AppUtil. Words are read as unsigned.
 */
public final class Nat192 {

    private static final long M = 0xFFFFFFFFL;

    private Nat192() {
    }

    /** zz[0..11] = x[0..5] * y[0..5]. */
    public static void multiply(int[] x, int[] y, int[] zz) {
        int[] product = new int[12];
        for (int i = 0; i < 6; i++) {
            long xi = x[i] & M;
            long carry = 0;
            for (int j = 0; j < 6; j++) {
                long t = xi * (y[j] & M) + (product[i + j] & M) + carry;
                product[i + j] = (int) t;
                carry = t >>> 32;
            }
            product[i + 6] = (int) carry;
        }
        System.arraycopy(product, 0, zz, 0, 12);
    }

    /** zz[0..11] = x[0..5] squared. */
    public static void square(int[] x, int[] zz) {
        multiply(x, x, zz);
    }

    /**
     * Adds the words x[6..11] and z[12..17] and writes the sum into both places; returns the
     * carry (0 or 1).
     */
    public static int addBothHalves(int[] x, int[] z) {
        long c = 0;
        for (int i = 0; i < 6; i++) {
            c += (x[6 + i] & M) + (z[12 + i] & M);
            x[6 + i] = (int) c;
            z[12 + i] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    /** z[zOff..zOff+5] += x[xOff..xOff+5] + cIn; returns the carry out. */
    public static int addTo(int xOff, int zOff, int cIn, int[] x, int[] z) {
        long c = cIn & M;
        for (int i = 0; i < 6; i++) {
            c += (x[xOff + i] & M) + (z[zOff + i] & M);
            z[zOff + i] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    /**
     * z[0..5] = |x[0..5] - y[6..11]|, the difference of a low and a high half. Returns true when
     * the low half is the larger or equal one.
     */
    public static boolean difference(int[] x, int[] y, int[] z) {
        boolean lowLarger = true;
        for (int i = 5; i >= 0; i--) {
            int a = x[i] ^ 0x80000000;
            int b = y[6 + i] ^ 0x80000000;
            if (a != b) {
                lowLarger = a > b;
                break;
            }
        }
        int[] big = lowLarger ? x : y;
        int[] small = lowLarger ? y : x;
        int bigOff = lowLarger ? 0 : 6;
        int smallOff = lowLarger ? 6 : 0;
        long c = 0;
        for (int i = 0; i < 6; i++) {
            c += (big[bigOff + i] & M) - (small[smallOff + i] & M);
            z[i] = (int) c;
            c >>= 32;
        }
        return lowLarger;
    }
}
