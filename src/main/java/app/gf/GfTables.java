package app.gf;

/**
 * Multiplication table of GF(2^8) with the reduction polynomial x^8 + x^4 + x^3 + x + 1 (0x11B):
 * products[a][b] is a * b for 0 <= a, b < 256.
 */
public final class GfTables {

    public static final byte[][] products = new byte[256][256];

    static {
        for (int a = 0; a < 256; a++) {
            for (int b = 0; b < 256; b++) {
                int x = a;
                int y = b;
                int product = 0;
                while (y != 0) {
                    if ((y & 1) != 0) {
                        product ^= x;
                    }
                    x <<= 1;
                    if ((x & 0x100) != 0) {
                        x ^= 0x11B;
                    }
                    y >>>= 1;
                }
                products[a][b] = (byte) product;
            }
        }
    }

    private GfTables() {
    }
}
