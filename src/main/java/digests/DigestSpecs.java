/*
 * Holds four shared DigestSpec constants, each pairing a JCA algorithm name with its object
 * identifier in dotted form. The private constructor keeps the class from being instantiated, so
 * callers use the static fields directly.
 */
package digests;

import asn1.ObjectIdentifier;

import crypto.DigestSpec;

/**
 * The digests AppUtil.getDigestAlgorithm knows, with their NIST identifiers.
 */
public final class DigestSpecs {

    public static final DigestSpec sha256 =
            new DigestSpec("SHA-256", new ObjectIdentifier("2.16.840.1.101.3.4.2.1"));
    public static final DigestSpec sha512 =
            new DigestSpec("SHA-512", new ObjectIdentifier("2.16.840.1.101.3.4.2.3"));
    public static final DigestSpec shake128 =
            new DigestSpec("SHAKE128", new ObjectIdentifier("2.16.840.1.101.3.4.2.11"));
    public static final DigestSpec shake256 =
            new DigestSpec("SHAKE256", new ObjectIdentifier("2.16.840.1.101.3.4.2.12"));

    private DigestSpecs() {
    }
}
