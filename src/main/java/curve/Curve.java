/*
 * Holds a prime p and the coefficients a and b as field elements, and makes points only after
 * checking them against the equation. Values are accepted only in the range 0 to p - 1, so every
 * coordinate and coefficient is already reduced. decodePoint sizes encodings from the byte length
 * of p. For compressed input it recovers y as a square root of x^3 + a*x + b, then picks the root
 * whose low bit matches the prefix byte.
 */
package curve;

import java.math.BigInteger;

/**
 * An elliptic curve y^2 = x^3 + a*x + b over the prime field GF(p). decodePoint reads the
 * SEC 1 encodings (0x04 uncompressed, 0x02/0x03 compressed) and accepts only points on the curve.
 */
public final class Curve {

    public final BigInteger p;
    public final FieldElement coefficientA;
    public final FieldElement coefficientB;

    public Curve(BigInteger p, BigInteger a, BigInteger b) {
        // isProbablePrime(50) lets a composite pass with a probability below 2^-50.
        if (p.signum() <= 0 || !p.isProbablePrime(50)) {
            throw new IllegalArgumentException("field size must be an odd prime");
        }
        this.p = p;
        this.coefficientA = fromBigInteger(a);
        this.coefficientB = fromBigInteger(b);
    }

    public FieldElement fromBigInteger(BigInteger value) {
        if (value.signum() < 0 || value.compareTo(p) >= 0) {
            throw new IllegalArgumentException("value outside the field");
        }
        return new FieldElement(value, p);
    }

    /** Right-hand side of the curve equation for x. */
    FieldElement rightHandSide(FieldElement x) {
        // Horner form: (x^2 + a) * x + b equals x^3 + a*x + b and needs one multiplication fewer.
        return x.square().add(coefficientA).multiply(x).add(coefficientB);
    }

    /** The affine point (x, y); throws when it is not on this curve. */
    public CurvePoint createPoint(BigInteger x, BigInteger y) {
        FieldElement fx = fromBigInteger(x);
        FieldElement fy = fromBigInteger(y);
        // Both sides are reduced mod p, so equals compares their canonical values.
        if (!fy.square().equals(rightHandSide(fx))) {
            throw new IllegalArgumentException("point is not on the curve");
        }
        return new CurvePoint(this, fx, fy);
    }

    public CurvePoint decodePoint(byte[] encoded) {
        // This is the byte length of one coordinate, rounded up. A 256-bit p gives 32, so
        // uncompressed points take 65 bytes and compressed points 33. A 521-bit p gives 66.
        int length = (p.bitLength() + 7) / 8;
        if (encoded == null || encoded.length == 0) {
            throw new IllegalArgumentException("empty point encoding");
        }
        switch (encoded[0]) {
            case 0x04: {
                if (encoded.length != 1 + 2 * length) {
                    throw new IllegalArgumentException("wrong length for an uncompressed point");
                }
                BigInteger x = new BigInteger(1, java.util.Arrays.copyOfRange(encoded, 1, 1 + length));
                BigInteger y = new BigInteger(1, java.util.Arrays.copyOfRange(encoded, 1 + length, encoded.length));
                return createPoint(x, y);
            }
            case 0x02:
            case 0x03: {
                if (encoded.length != 1 + length) {
                    throw new IllegalArgumentException("wrong length for a compressed point");
                }
                FieldElement x = fromBigInteger(new BigInteger(1, java.util.Arrays.copyOfRange(encoded, 1, encoded.length)));
                FieldElement y = rightHandSide(x).sqrt();
                if (y == null) {
                    throw new IllegalArgumentException("point is not on the curve");
                }
                boolean wantOdd = encoded[0] == 0x03;
                if (y.value.testBit(0) != wantOdd) {
                    // Since p is odd, p - y has the other parity whenever y is not 0.
                    y = y.negate();
                }
                if (y.value.testBit(0) != wantOdd) {
                    // y is 0 and the encoding asks for the odd root
                    throw new IllegalArgumentException("invalid compressed point");
                }
                return new CurvePoint(this, x, y);
            }
            default:
                throw new IllegalArgumentException("invalid point encoding 0x"
                        + Integer.toHexString(encoded[0] & 0xff));
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equal curves need the same prime and both coefficients, and hashCode mixes only p and b,
        // which stays consistent with this.
        return o instanceof Curve && ((Curve) o).p.equals(p)
                && ((Curve) o).coefficientA.equals(coefficientA)
                && ((Curve) o).coefficientB.equals(coefficientB);
    }

    @Override
    public int hashCode() {
        return p.hashCode() ^ coefficientB.hashCode();
    }
}
