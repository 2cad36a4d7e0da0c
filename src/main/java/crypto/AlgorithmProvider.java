/*
 * Declares factory methods for four JCA object types. Each takes an algorithm name except
 * getAlgorithmParameters, and each may throw NoSuchAlgorithmException.
 */
package crypto;

import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

/** Makes the JCA objects of one security provider. */
public interface AlgorithmProvider {
    AlgorithmParameters getAlgorithmParameters() throws NoSuchAlgorithmException;

    MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException;

    Signature getSignature(String algorithm) throws NoSuchAlgorithmException;

    KeyFactory getKeyFactory(String algorithm) throws NoSuchAlgorithmException;
}
