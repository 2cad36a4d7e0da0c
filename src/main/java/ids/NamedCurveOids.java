package ids;

import asn1.ObjectIdentifier;

/**
 * The named curves that app.crypto.jca.KeyFactory accepts as parameter sets of EC keys.
 */
public interface NamedCurveOids {

    /** secp256r1 (P-256) */
    ObjectIdentifier SECP256R1 = new ObjectIdentifier("1.2.840.10045.3.1.7");
    /** secp384r1 (P-384) */
    ObjectIdentifier SECP384R1 = new ObjectIdentifier("1.3.132.0.34");
    /** secp521r1 (P-521) */
    ObjectIdentifier SECP521R1 = new ObjectIdentifier("1.3.132.0.35");
    /** secp256k1 */
    ObjectIdentifier SECP256K1 = new ObjectIdentifier("1.3.132.0.10");
    /** brainpoolP256r1 */
    ObjectIdentifier BRAINPOOLP256R1 = new ObjectIdentifier("1.3.36.3.3.2.8.1.1.7");
    /** FRP256v1, the same instance as curves.CurveOids.frp256v1Oid */
    ObjectIdentifier FRP256V1 = curves.CurveOids.frp256v1Oid;
}
