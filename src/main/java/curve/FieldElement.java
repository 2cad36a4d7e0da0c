package curve;

import java.math.BigInteger;

/**
 * An element of the prime field GF(p), held as its reduced value.
 */
public final class FieldElement {

    final BigInteger value;
    final BigInteger p;

    FieldElement(BigInteger value, BigInteger p) {
        this.value = value.mod(p);
        this.p = p;
    }

    /** Bit length of the field prime, which fixes the byte length of encoded elements. */
    public int fieldSize() {
        return p.bitLength();
    }

    public BigInteger toBigInteger() {
        return value;
    }

    FieldElement add(FieldElement other) {
        return new FieldElement(value.add(other.value), p);
    }

    FieldElement multiply(FieldElement other) {
        return new FieldElement(value.multiply(other.value), p);
    }

    FieldElement square() {
        return multiply(this);
    }

    FieldElement negate() {
        return new FieldElement(value.negate(), p);
    }

    /**
     * A square root, or null when there is none. Every curve here has p = 3 (mod 4), where the
     * root is value^((p + 1) / 4).
     */
    FieldElement sqrt() {
        if (!p.testBit(0) || !p.testBit(1)) {
            throw new IllegalStateException("square roots need p = 3 (mod 4)");
        }
        FieldElement root = new FieldElement(value.modPow(p.add(BigInteger.ONE).shiftRight(2), p), p);
        return root.square().value.equals(value) ? root : null;
    }

    /** Big-endian bytes, left-padded to the field's byte length. */
    byte[] toFixedBytes() {
        int length = (fieldSize() + 7) / 8;
        byte[] raw = value.toByteArray();
        byte[] fixed = new byte[length];
        int copy = Math.min(raw.length, length);
        System.arraycopy(raw, raw.length - copy, fixed, length - copy, copy);
        return fixed;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldElement && ((FieldElement) o).value.equals(value)
                && ((FieldElement) o).p.equals(p);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
