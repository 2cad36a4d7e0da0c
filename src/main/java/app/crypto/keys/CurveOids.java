package app.crypto.keys;

import asn1.ObjectIdentifier;

/**
 * X9.62 identifiers: the field types of a curve description and the EC public-key algorithm.
 */
public interface CurveOids {

    ObjectIdentifier PRIME_FIELD = new ObjectIdentifier("1.2.840.10045.1.1");

    ObjectIdentifier CHARACTERISTIC_TWO_FIELD = new ObjectIdentifier("1.2.840.10045.1.2");

    /** id-ecPublicKey; its parameters name the curve. */
    ObjectIdentifier EC_PUBLIC_KEY = new ObjectIdentifier("1.2.840.10045.2.1");
}
