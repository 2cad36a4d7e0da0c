package keyparams;

import keybase.KeyInfoBase;

/**
 * A private key kept as its raw bytes (the octets inside the PKCS#8 privateKey) with its algorithm
 * identifier.
 */
public final class EncodedPrivateKey extends KeyInfoBase {

    public final AlgorithmId algorithm;
    public final byte[] keyData;

    public EncodedPrivateKey(AlgorithmId algorithm, byte[] keyData) {
        super(true);
        this.algorithm = algorithm;
        this.keyData = keyData.clone();
    }
}
