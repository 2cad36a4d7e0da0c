/*
 * Adapts the JCA KeyFactorySpi to parsed key-info objects. Each engine method accepts exactly one
 * KeySpec class, parses its encoded bytes, passes the algorithm to checkAlgorithm, and only then
 * calls the subclass's generatePublic or generatePrivate. Any IOException from parsing, checking
 * or the subclass becomes an InvalidKeySpecException that keeps the cause. Subclasses supply the
 * accepted identifiers through the constructor.
 */
package provider;

import app.crypto.keys.CurveOids;

import asn1.ObjectIdentifier;

import keyparams.AlgorithmId;

import privateinfo.PrivateKeyInfo;

import publicinfo.PublicKeyInfo;

import java.io.IOException;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Set;

/**
 * Key-factory base: reads X.509 and PKCS#8 encoded key specs, checks that the key's algorithm is
 * one this factory supports, and hands the parsed key info to generatePublic/generatePrivate.
 * An algorithm is supported when its identifier is in keyOids or, for id-ecPublicKey, when the
 * named curve in its parameters is.
 */
public abstract class KeyFactoryBase extends KeyFactorySpi {

    /**
     * Matching relies on contains, so it depends on the equals of whatever identifier objects the
     * subclass stored.
     */
    private final Set keyOids;

    protected KeyFactoryBase(Set keyOids) {
        this.keyOids = keyOids;
    }

    public abstract PublicKey generatePublic(PublicKeyInfo publicKeyInfo) throws IOException;

    public abstract PrivateKey generatePrivate(PrivateKeyInfo privateKeyInfo) throws IOException;

    @Override
    public PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        // Any other spec class, and null, is refused; the message names the class or prints null.
        if (!(keySpec instanceof X509EncodedKeySpec)) {
            throw new InvalidKeySpecException("Unsupported key specification: "
                    + (keySpec == null ? null : keySpec.getClass()) + ".");
        }
        try {
            PublicKeyInfo info = PublicKeyInfo.fromBytes(((X509EncodedKeySpec) keySpec).getEncoded());
            checkAlgorithm(info.algorithm);
            // IOExceptions from the subclass are wrapped the same way as parse errors.
            return generatePublic(info);
        } catch (IOException e) {
            throw new InvalidKeySpecException("public key spec not recognised: " + e.getMessage(), e);
        }
    }

    @Override
    public PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        if (!(keySpec instanceof PKCS8EncodedKeySpec)) {
            throw new InvalidKeySpecException("Unsupported key specification: "
                    + (keySpec == null ? null : keySpec.getClass()) + ".");
        }
        try {
            PrivateKeyInfo info = PrivateKeyInfo.fromBytes(((PKCS8EncodedKeySpec) keySpec).getEncoded());
            checkAlgorithm(info.algorithm);
            return generatePrivate(info);
        } catch (IOException e) {
            throw new InvalidKeySpecException("private key spec not recognised: " + e.getMessage(), e);
        }
    }

    private void checkAlgorithm(AlgorithmId algorithm) throws IOException {
        if (keyOids.contains(algorithm.oid)) {
            return;
        }
        // For id-ecPublicKey the algorithm identifier itself is generic, so the named-curve OID in
        // the parameters decides. Parameters that are not an OID never match.
        if (algorithm.oid.sameAs(CurveOids.EC_PUBLIC_KEY)
                && algorithm.parameters instanceof ObjectIdentifier
                && keyOids.contains(algorithm.parameters)) {
            return;
        }
        // The curve is added to the message only when the parameters are an OID.
        throw new IOException("algorithm identifier " + algorithm.oid
                + (algorithm.parameters instanceof ObjectIdentifier ? " with " + algorithm.parameters : "")
                + " not supported by this factory");
    }
}
