package crypto;

import asn1.ObjectIdentifier;

/**
 * A digest algorithm: its JCA name and its NIST object identifier.
 */
public final class DigestSpec {

    public final String name;
    public final ObjectIdentifier oid;

    public DigestSpec(String name, ObjectIdentifier oid) {
        this.name = name;
        this.oid = oid;
    }

    @Override
    public String toString() {
        return name;
    }
}
