/*
 * Holds an elliptic-curve ASN.1 value in one of two forms, chosen by kind and fixed at
 * construction: a curve description (the A and B coefficients plus an optional seed) or an encoded
 * point. encode builds the ASN.1 primitive for either form. For points, the octet string is kept,
 * and getPublicKey decodes it through curve on first use and stores the normalized point in
 * cache. A curve description starts from the no-argument constructor, so the caller must set
 * curve, cache and the optional seed in encodedKey before calling encode.
 */
package app.crypto.keys;

import app.bytes.ArrayUtil;
import asn1.BitStringValue;
import asn1.EncodableList;
import asn1.EncodableObject;
import asn1.ObjectIdentifier;
import asn1.OctetStringValue;
import asn1.Primitive;
import asn1.SequenceValue;

import curve.Curve;
import curve.CurvePoint;
import curve.FieldElement;

public final class LazyKeyEncoding extends EncodableObject implements CurveOids {

    // 0: curve description (cache holds the field type, encodedKey the optional seed)
    // 1: encoded point (cache holds the decoded point, encodedKey the octet string)
    public final int kind;

    public Curve curve;
    public Object encodedKey;
    public Object cache;

    public LazyKeyEncoding() {
        kind = 0;
    }

    /**
     * This point form is built from raw bytes, so curve is kept because the point is decoded
     * only on the first getPublicKey call.
     */
    public LazyKeyEncoding(Curve curve, byte[] encodedKey) {
        kind = 1;
        this.curve = curve;
        this.encodedKey = new OctetStringValue(ArrayUtil.copyOf(encodedKey), 0);
    }

    @Override
    public final Primitive encode() {
        switch (kind) {
            case 0: {
                EncodableList elements = new EncodableList(3);
                OctetStringValue key;
                // field elements are written big-endian with exactly the field's byte length
                if (((ObjectIdentifier) cache).sameAs(CurveOids.PRIME_FIELD)) {
                    FieldElement first = curve.coefficientA;
                    // For a fieldSize of 256, length is 32 bytes. toByteArray of a value with its
                    // top bit set returns 33 bytes with a leading sign byte, so only the last 32
                    // are kept. A value of 5 returns a single byte and is left-padded with 31 zero
                    // bytes.
                    int length = (first.fieldSize() + 7) / 8;
                    byte[] x = first.toBigInteger().toByteArray();
                    if (length < x.length) {
                        byte[] trimmed = new byte[length];
                        System.arraycopy(x, x.length - length, trimmed, 0, length);
                        x = trimmed;
                    } else if (length > x.length) {
                        byte[] padded = new byte[length];
                        System.arraycopy(x, 0, padded, length - x.length, x.length);
                        x = padded;
                    }
                    elements.add(new OctetStringValue(x, 0));
                    FieldElement second = curve.coefficientB;
                    int length2 = (second.fieldSize() + 7) / 8;
                    byte[] y = second.toBigInteger().toByteArray();
                    if (length2 < y.length) {
                        byte[] trimmed = new byte[length2];
                        System.arraycopy(y, y.length - length2, trimmed, 0, length2);
                        y = trimmed;
                    } else if (length2 > y.length) {
                        byte[] padded = new byte[length2];
                        System.arraycopy(y, 0, padded, length2 - y.length, y.length);
                        y = padded;
                    }
                    key = new OctetStringValue(y, 0);
                    elements.add(key);
                } else if (((ObjectIdentifier) cache).sameAs(CurveOids.CHARACTERISTIC_TWO_FIELD)) {
                    FieldElement first = curve.coefficientA;
                    int length = (first.fieldSize() + 7) / 8;
                    byte[] x = first.toBigInteger().toByteArray();
                    if (length < x.length) {
                        byte[] trimmed = new byte[length];
                        System.arraycopy(x, x.length - length, trimmed, 0, length);
                        x = trimmed;
                    } else if (length > x.length) {
                        byte[] padded = new byte[length];
                        System.arraycopy(x, 0, padded, length - x.length, x.length);
                        x = padded;
                    }
                    elements.add(new OctetStringValue(x, 0));
                    FieldElement second = curve.coefficientB;
                    int length2 = (second.fieldSize() + 7) / 8;
                    byte[] y = second.toBigInteger().toByteArray();
                    if (length2 < y.length) {
                        byte[] trimmed = new byte[length2];
                        System.arraycopy(y, y.length - length2, trimmed, 0, length2);
                        y = trimmed;
                    } else if (length2 > y.length) {
                        byte[] padded = new byte[length2];
                        System.arraycopy(y, 0, padded, length2 - y.length, y.length);
                        y = padded;
                    }
                    key = new OctetStringValue(y, 0);
                    elements.add(key);
                }

                byte[] seed = (byte[]) encodedKey;
                if (seed != null) {
                    // The seed is written as a bit string with zero unused bits. When the seed is
                    // null the sequence holds only the coefficients.
                    elements.add(new BitStringValue(0, seed));
                }
                SequenceValue sequence = new SequenceValue(elements, false);
                sequence.contentsLength = -1;
                return sequence;
            }
            default:
                // In point form the stored octet-string object itself is returned, so repeated
                // encodes give back the same instance.
                return (OctetStringValue) encodedKey;
        }
    }

    /**
     * Synchronized so that concurrent first calls decode only once. When cache is empty this needs
     * curve, which the byte-array constructor provides.
     */
    public synchronized CurvePoint getPublicKey() {
        if (cache == null)
            cache = curve.decodePoint(((OctetStringValue) encodedKey).octets).normalize();
        return (CurvePoint) cache;
    }


    public LazyKeyEncoding(CurvePoint publicKey) {
        kind = 1;
        // Both the point and its encoding are known up front, so cache is filled eagerly.
        // curve may stay null because getPublicKey never decodes while cache is set.
        cache = publicKey.normalize();
        OctetStringValue pub = new OctetStringValue(publicKey.getEncoded(), 0);
        encodedKey = pub;
    }

}
