package oids;

import asn1.ObjectIdentifier;

/**
 * The two algorithms whose keys app.crypto.edec.AsymmetricKeyFactory handles as raw key bytes
 * (RFC 8410).
 */
public interface RawKeyOids {

    /** Ed25519 */
    ObjectIdentifier ED25519 = new ObjectIdentifier("1.3.101.112");
    /** X25519 */
    ObjectIdentifier X25519 = new ObjectIdentifier("1.3.101.110");
}
