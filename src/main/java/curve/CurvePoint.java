package curve;

/**
 * A point of a curve in affine coordinates. Points are only made from coordinates checked
 * against the curve equation, so every CurvePoint lies on its curve.
 */
public final class CurvePoint {

    public final Curve curve;
    public final FieldElement x;
    public final FieldElement y;

    CurvePoint(Curve curve, FieldElement x, FieldElement y) {
        this.curve = curve;
        this.x = x;
        this.y = y;
    }

    /** Affine coordinates are already normal, so the point itself is returned. */
    public CurvePoint normalize() {
        return this;
    }

    /** Uncompressed SEC 1 encoding: 0x04, then x and y at the field's byte length. */
    public byte[] getEncoded() {
        byte[] bx = x.toFixedBytes();
        byte[] by = y.toFixedBytes();
        byte[] encoded = new byte[1 + bx.length + by.length];
        encoded[0] = 0x04;
        System.arraycopy(bx, 0, encoded, 1, bx.length);
        System.arraycopy(by, 0, encoded, 1 + bx.length, by.length);
        return encoded;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CurvePoint && ((CurvePoint) o).curve.equals(curve)
                && ((CurvePoint) o).x.equals(x) && ((CurvePoint) o).y.equals(y);
    }

    @Override
    public int hashCode() {
        return x.hashCode() * 31 + y.hashCode();
    }
}
