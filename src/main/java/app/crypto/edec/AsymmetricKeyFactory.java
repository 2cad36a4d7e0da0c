/*
 * Builds Java key objects from parsed public and private key info and maps those keys to and from
 * their encoded key specs. generatePublic parses the info with PublicKeyParser into an
 * EncodedPublicKey and wraps it in an X509PublicKey. generatePrivate gets an EncodedPrivateKey
 * from GameMsgCheck.createPrivateKeyParameters, wraps it in a PkcsPrivateKey and also keeps the
 * info's attributes. Both take the key's algorithm name from RawKeyAlgorithmNames, looked up by
 * the parsed algorithm's OID. engineGetKeySpec and engineTranslateKey accept only these two key
 * classes.
 */
package app.crypto.edec;

import names.RawKeyAlgorithmNames;

import app.ui.GameMsgCheck;

import numeric.LogFormatter;

import provider.KeyFactoryBase;

import keyparams.EncodedPrivateKey;
import keyparams.EncodedPublicKey;

import oids.RawKeyOids;

import keyparse.PublicKeyParser;

import privateinfo.PrivateKeyInfo;

import publicinfo.PublicKeyInfo;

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

public final class AsymmetricKeyFactory extends KeyFactoryBase
{
    /**
     * Raw set of accepted algorithm OIDs, filled once in the static block with RawKeyOids.ED25519
     * and RawKeyOids.X25519 and handed to KeyFactoryBase by the constructor.
     */
    public static final HashSet supportedAlgorithms;

    static {
        supportedAlgorithms = new HashSet();
        AsymmetricKeyFactory.supportedAlgorithms.add(RawKeyOids.ED25519);
        AsymmetricKeyFactory.supportedAlgorithms.add(RawKeyOids.X25519);
    }

    public AsymmetricKeyFactory() {
        super(AsymmetricKeyFactory.supportedAlgorithms);
    }

    @Override
    public final PublicKey generatePublic(final PublicKeyInfo publicKeyInfo) throws IOException {
        final X509PublicKey x509PublicKey = new X509PublicKey();
        // The cast throws ClassCastException if the parser returns any type other than
        // EncodedPublicKey.
        final EncodedPublicKey keyInfo = (EncodedPublicKey)PublicKeyParser.parse(publicKeyInfo);
        x509PublicKey.keyInfo = keyInfo;
        x509PublicKey.algorithm = RawKeyAlgorithmNames.nameOf(keyInfo.algorithm.oid);
        return x509PublicKey;
    }

    @Override
    public final PrivateKey generatePrivate(final PrivateKeyInfo privateKeyInfo) throws IOException {
        final PkcsPrivateKey pkcsPrivateKey = new PkcsPrivateKey();
        final EncodedPrivateKey keyInfo = (EncodedPrivateKey)GameMsgCheck.createPrivateKeyParameters(privateKeyInfo);
        // The attributes are stored so that PkcsPrivateKey.getEncoded can put them back into the
        // PKCS#8 structure it rebuilds.
        pkcsPrivateKey.params = privateKeyInfo.attributes;
        pkcsPrivateKey.keyInfo = keyInfo;
        pkcsPrivateKey.algorithm = RawKeyAlgorithmNames.nameOf(keyInfo.algorithm.oid);
        return pkcsPrivateKey;
    }

    @Override
    public final KeySpec engineGetKeySpec(final Key key, final Class clazz) throws InvalidKeySpecException {
        if (key instanceof PkcsPrivateKey) {
            // A private key yields only PKCS8EncodedKeySpec or a subclass of it; any other
            // requested class falls through to the exception at the end.
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(clazz)) {
                return new PKCS8EncodedKeySpec(((PkcsPrivateKey)key).getEncoded());
            }
        }
        else {
            // Keys of either unknown class are rejected here, before the spec class is even looked
            // at.
            if (!(key instanceof X509PublicKey)) {
                throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + ".");
            }
            // A public key yields only X509EncodedKeySpec or a subclass of it.
            if (X509EncodedKeySpec.class.isAssignableFrom(clazz)) {
                return new X509EncodedKeySpec(((X509PublicKey)key).getEncoded());
            }
        }
        throw new InvalidKeySpecException(LogFormatter.format("Unknown key specification: ", clazz, "."));
    }

    @Override
    public final Key engineTranslateKey(final Key key) throws InvalidKeyException {
        // No conversion takes place: both supported key classes are returned as the same instance.
        if (key instanceof PkcsPrivateKey) {
            return key;
        }
        if (key instanceof X509PublicKey) {
            return key;
        }
        throw new InvalidKeyException("Unsupported key type");
    }
}
