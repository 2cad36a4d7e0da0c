package keyparams;

import keybase.KeyInfoBase;

/**
 * A public key kept as its raw bytes (the subjectPublicKey bits) with its algorithm identifier.
 */
public final class EncodedPublicKey extends KeyInfoBase {

    public final AlgorithmId algorithm;
    public final byte[] keyData;

    public EncodedPublicKey(AlgorithmId algorithm, byte[] keyData) {
        super(false);
        this.algorithm = algorithm;
        this.keyData = keyData.clone();
    }
}
