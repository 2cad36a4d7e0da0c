package oids;

import asn1.ObjectIdentifier;

/**
 * The two algorithms whose keys app.crypto.edec.AsymmetricKeyFactory handles as raw key bytes
 * (RFC 8410).
 */
public interface KeyOids {

    /** Ed25519 */
    ObjectIdentifier OID_PRIMARY = new ObjectIdentifier("1.3.101.112");
    /** X25519 */
    ObjectIdentifier OID_SECONDARY = new ObjectIdentifier("1.3.101.110");
}
