/*
 * Connects this provider's own key classes to the standard key-factory API. generatePublic and
 * generatePrivate parse an encoded key-info structure into parameters and wrap them in
 * PublicKeyImpl or PrivateKeyImpl. The algorithm name is taken from the parameter set's name after
 * AlgorithmNames.normalize. engineGetKeySpec and engineTranslateKey recognise only those two classes.
 * The constructor passes the six supported parameter-set identifiers to KeyFactoryBase.
 */
package app.crypto.jca;

import app.ui.GameMsgCheck;

import ids.NamedCurveOids;

import keyparams.ParameterSet;
import keyparams.PrivateKeyParams;
import keyparams.PublicKeyParams;

import keyparse.PublicKeyParser;

import provider.KeyFactoryBase;

import text.AlgorithmNames;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

public final class KeyFactory extends KeyFactoryBase {

    /**
     * Filled once by the static initializer before any instance exists; every factory shares this
     * same set.
     */
    public static final HashSet supportedOids = new HashSet();

    static {
        supportedOids.add(NamedCurveOids.SECP256R1);
        supportedOids.add(NamedCurveOids.SECP384R1);
        supportedOids.add(NamedCurveOids.SECP521R1);
        supportedOids.add(NamedCurveOids.SECP256K1);
        supportedOids.add(NamedCurveOids.BRAINPOOLP256R1);
        supportedOids.add(NamedCurveOids.FRP256V1);
    }

    public KeyFactory() {
        super(supportedOids);
    }

    @Override
    public final PublicKey generatePublic(publicinfo.PublicKeyInfo publicKeyInfo) throws IOException {
        PublicKeyImpl pubKey = new PublicKeyImpl();
        pubKey.keyInfo = (PublicKeyParams) PublicKeyParser.parse(publicKeyInfo);
        // The cast requires the parsed parameters to be a ParameterSet; any other type fails here
        // with a ClassCastException.
        pubKey.algorithm = AlgorithmNames.normalize(((ParameterSet) pubKey.keyInfo.parameters).name);
        return pubKey;
    }

    @Override
    public final PrivateKey generatePrivate(privateinfo.PrivateKeyInfo privateKeyInfo) throws IOException {
        PrivateKeyImpl privKey = new PrivateKeyImpl();
        // The key-info's s value is stored as keyParams so that PrivateKeyImpl.getEncoded can hand
        // it back when rebuilding the PKCS#8 form.
        privKey.keyParams = privateKeyInfo.attributes;
        privKey.keyInfo = (PrivateKeyParams) GameMsgCheck.createPrivateKeyParameters(privateKeyInfo);
        privKey.algorithm = AlgorithmNames.normalize(((ParameterSet) privKey.keyInfo.parameters).name);
        return privKey;
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpec)
            throws InvalidKeySpecException {
        if (key instanceof PrivateKeyImpl) {
            // isAssignableFrom also matches supertypes. Asking a private key for KeySpec.class or
            // EncodedKeySpec.class therefore returns a PKCS8EncodedKeySpec too.
            if (keySpec.isAssignableFrom(PKCS8EncodedKeySpec.class)) {
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
        } else if (key instanceof PublicKeyImpl) {
            if (keySpec.isAssignableFrom(X509EncodedKeySpec.class)) {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        } else {
            throw new InvalidKeySpecException("Unsupported key type: "
                    + key.getClass() + ".");
        }

        // This is reached when a supported key is asked for the other format, for example a
        // PublicKeyImpl with PKCS8EncodedKeySpec.class.
        throw new InvalidKeySpecException(
                "Unknown key specification: " + keySpec + ".");
    }

    @Override
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Keys of these two classes are returned unchanged; keys of any other class are rejected
        // rather than converted.
        if (key instanceof PrivateKeyImpl) {
            return key;
        } else if (key instanceof PublicKeyImpl) {
            return key;
        }

        throw new InvalidKeyException("Unsupported key type");
    }

}
