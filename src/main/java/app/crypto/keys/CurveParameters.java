package app.crypto.keys;

import app.bytes.ArrayUtil;
import curve.Curve;

import java.math.BigInteger;

/**
 * The domain parameters of a named curve: the curve, its base point (decoded on first use), the
 * base point's order and the cofactor. seed is the generation seed, or null.
 */
public final class CurveParameters {

    public final Curve curve;
    public final LazyKeyEncoding generator;
    public final BigInteger order;
    public final BigInteger cofactor;
    public final byte[] seed;

    public CurveParameters(Curve curve, LazyKeyEncoding generator, BigInteger order,
            BigInteger cofactor, byte[] seed) {
        this.curve = curve;
        this.generator = generator;
        this.order = order;
        this.cofactor = cofactor;
        this.seed = ArrayUtil.copyOf(seed);
    }

    /** Byte length of a private scalar: that of the order. */
    public int scalarLength() {
        return (order.bitLength() + 7) / 8;
    }
}
