/*
 * Turns a kind number into one fixed prime-field curve and its domain parameters, parsing every
 * number from hexadecimal strings. createCurve builds a Curve from p, a and b. createParameters
 * takes the curve from getCurve, checks and encodes the base point on it, and adds the order and a
 * cofactor of one. Both methods call constants again instead of keeping parsed values.
 */
package ecparams;

import app.crypto.keys.CurveParameters;
import app.crypto.keys.CurveHolder;
import app.crypto.keys.LazyKeyEncoding;

import curve.Curve;

import java.math.BigInteger;

/**
 * Builds one named curve on first use. kind picks the curve:
 * 0 secp256r1 (P-256), 1 secp384r1 (P-384), 2 FRP256v1, 3 secp521r1 (P-521), 4 secp256k1,
 * 5 brainpoolP256r1. All are prime-field curves with cofactor 1.
 */
public final class CurveParametersHolder extends CurveHolder {

    public final int kind;

    public CurveParametersHolder(int kind) {
        // With the range checked here and kind final, constants() can treat its default branch as
        // kind 5 instead of throwing later.
        if (kind < 0 || kind > 5) {
            throw new IllegalArgumentException("unknown curve kind " + kind);
        }
        this.kind = kind;
    }

    // p, a, b, base point x, base point y, order
    private String[] constants() {
        // Builds a fresh array on each call, so createCurve and createParameters each parse their
        // own copy. Strings split across lines are joined by + into one hexadecimal number.
        switch (kind) {
            case 0:
                return new String[] {
                    "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF",
                    "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFC",
                    "5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B",
                    "6B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296",
                    "4FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5",
                    "FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551"};
            case 1:
                return new String[] {
                    "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFE"
                            + "FFFFFFFF0000000000000000FFFFFFFF",
                    "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFE"
                            + "FFFFFFFF0000000000000000FFFFFFFC",
                    "B3312FA7E23EE7E4988E056BE3F82D19181D9C6EFE8141120314088F5013875A"
                            + "C656398D8A2ED19D2A85C8EDD3EC2AEF",
                    "AA87CA22BE8B05378EB1C71EF320AD746E1D3B628BA79B9859F741E082542A38"
                            + "5502F25DBF55296C3A545E3872760AB7",
                    "3617DE4A96262C6F5D9E98BF9292DC29F8F41DBD289A147CE9DA3113B5F0B8C0"
                            + "0A60B1CE1D7E819D7A431D7C90EA0E5F",
                    "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC7634D81F4372DDF"
                            + "581A0DB248B0A77AECEC196ACCC52973"};
            case 2:
                return new String[] {
                    "F1FD178C0B3AD58F10126DE8CE42435B3961ADBCABC8CA6DE8FCF353D86E9C03",
                    "F1FD178C0B3AD58F10126DE8CE42435B3961ADBCABC8CA6DE8FCF353D86E9C00",
                    "EE353FCA5428A9300D4ABA754A44C00FDFEC0C9AE4B1A1803075ED967B7BB73F",
                    "B6B3D4C356C139EB31183D4749D423958C27D2DCAF98B70164C97A2DD98F5CFF",
                    "6142E0F7C8B204911F9271F0F3ECEF8C2701C307E8E4C9E183115A1554062CFB",
                    "F1FD178C0B3AD58F10126DE8CE42435B53DC67E140D2BF941FFDD459C6D655E1"};
            case 3:
                return new String[] {
                    "01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"
                            + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
                    "01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"
                            + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC",
                    "0051953EB9618E1C9A1F929A21A0B68540EEA2DA725B99B315F3B8B489918EF1"
                            + "09E156193951EC7E937B1652C0BD3BB1BF073573DF883D2C34F1EF451FD46B503F00",
                    "00C6858E06B70404E9CD9E3ECB662395B4429C648139053FB521F828AF606B4D"
                            + "3DBAA14B5E77EFE75928FE1DC127A2FFA8DE3348B3C1856A429BF97E7E31C2E5BD66",
                    "011839296A789A3BC0045C8A5FB42C7D1BD998F54449579B446817AFBD17273E"
                            + "662C97EE72995EF42640C550B9013FAD0761353C7086A272C24088BE94769FD16650",
                    "01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"
                            + "FA51868783BF2F966B7FCC0148F709A5D03BB5C9B8899C47AEBB6FB71E91386409"};
            case 4:
                // Here a is 0, so rightHandSide adds a zero term; both coefficients still pass the
                // Curve constructor's range check.
                return new String[] {
                    "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F",
                    "0",
                    "7",
                    "79BE667EF9DCBBAC55A06295CE870B07029BFCDB2DCE28D959F2815B16F81798",
                    "483ADA7726A3C4655DA4FBFC0E1108A8FD17B448A68554199C47D08FFB10D4B8",
                    "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141"};
            // Reached only for kind 5, since the constructor rejects every other value above 4.
            default:
                return new String[] {
                    "A9FB57DBA1EEA9BC3E660A909D838D726E3BF623D52620282013481D1F6E5377",
                    "7D5A0975FC2C3057EEF67530417AFFE7FB8055C126DC5C6CE94A4B44F330B5D9",
                    "26DC5C6CE94A4B44F330B5D9BBD77CBF958416295CF7E1CE6BCCDC18FF8C07B6",
                    "8BD2AEB9CB7E57CB2C4B482FFC81B7AFB9DE27E1E3BD23C23A4453BD9ACE3262",
                    "547EF835C3DAC4FD97F8461A14611DC9C27745132DED8E545C1D54C72F046997",
                    "A9FB57DBA1EEA9BC3E660A909D838D718C397AA3B561A6F7901E0E82974856A7"};
        }
    }

    @Override
    public Curve createCurve() {
        String[] c = constants();
        // Parsed in radix 16, where leading zero digits do not change the value. Curve's
        // constructor then requires p to be prime and a and b to lie in 0 to p - 1, throwing
        // IllegalArgumentException otherwise.
        return new Curve(new BigInteger(c[0], 16), new BigInteger(c[1], 16), new BigInteger(c[2], 16));
    }

    @Override
    public CurveParameters createParameters() {
        String[] c = constants();
        // getCurve comes from CurveHolder. The base point is built on the curve it returns rather
        // than on a second createCurve result.
        Curve curve = getCurve();
        // The base point is kept encoded and checked against the curve when first decoded.
        byte[] g = curve.createPoint(new BigInteger(c[3], 16), new BigInteger(c[4], 16)).getEncoded();
        // createPoint above throws if the base coordinates miss the curve equation. getEncoded
        // gives 0x04 followed by x and y, each padded to the field's byte length. The order is
        // parsed from the sixth string, the cofactor is fixed at one, and the last argument is
        // passed as null.
        return new CurveParameters(curve, new LazyKeyEncoding(curve, g), new BigInteger(c[5], 16),
                BigInteger.ONE, null);
    }
}
