package app.keydata;

import asn1.ObjectIdentifier;

import keybase.KeyInfoBase;

/**
 * A NewHope ("NH") private key: its secret polynomial coefficients.
 */
public final class KeyData extends KeyInfoBase {

    /** The NewHope key-exchange algorithm identifier. */
    public static final ObjectIdentifier OID = new ObjectIdentifier("1.3.6.1.4.1.22554.3.1");

    public final short[] data;

    public KeyData(short[] data) {
        super(true);
        this.data = data.clone();
    }
}
