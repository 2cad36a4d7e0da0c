/*
 * Registers the app's KeyFactory under KeyFactory.EC in an anonymous provider and drives it only
 * through java.security.KeyFactory. It runs JDK-generated keys on two curves through their X.509
 * and PKCS#8 encodings and back. It also checks that RSA keys, truncated encodings and an
 * unsupported spec class all raise InvalidKeySpecException.
 */
package app.crypto.jca;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Keys go in and out through the JCA KeyFactory API backed by the app's provider pieces. */
public class KeyFactoryTest {
  private static java.security.KeyFactory factory() throws Exception {
    // The instance initializer maps the service name to the class name; the JCA creates that class
    // when getInstance asks this provider.
    Provider provider = new Provider("AppKeys", "1", "app key factory") {
      {
        put("KeyFactory.EC", KeyFactory.class.getName());
      }
    };
    // The provider is passed directly and not installed, so the generators and the second factory
    // below come from the default providers.
    return java.security.KeyFactory.getInstance("EC", provider);
  }

  private static KeyPair ecKeyPair(String curve) throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    generator.initialize(new ECGenParameterSpec(curve));
    return generator.generateKeyPair();
  }

  @Test
  public void ecKeysRoundTripThroughTheJcaApi() throws Exception {
    java.security.KeyFactory factory = factory();
    for (String curve : new String[] {"secp256r1", "secp384r1"}) {
      KeyPair pair = ecKeyPair(curve);
      PublicKey pub = factory.generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded()));
      PrivateKey priv = factory.generatePrivate(new PKCS8EncodedKeySpec(pair.getPrivate().getEncoded()));
      assertTrue(pub instanceof PublicKeyImpl);
      // The algorithm name is the curve name in upper case, for example SECP256R1.
      assertEquals(curve.toUpperCase(), pub.getAlgorithm());
      assertArrayEquals(pair.getPublic().getEncoded(), pub.getEncoded());
      // Exporting a key to its spec and importing it again must give an equal key.
      assertEquals(pub, factory.generatePublic(factory.getKeySpec(pub, X509EncodedKeySpec.class)));
      // The JDK reads back what the app wrote.
      PrivateKey again = java.security.KeyFactory.getInstance("EC")
          .generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
      // The private scalar S must survive the app's PKCS#8 encoding when the JDK reads it.
      assertEquals(((java.security.interfaces.ECPrivateKey) pair.getPrivate()).getS(),
          ((java.security.interfaces.ECPrivateKey) again).getS());
    }
  }

  @Test
  public void rejectsUnsupportedKeysAndSpecs() throws Exception {
    java.security.KeyFactory factory = factory();
    KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
    // 1024 bits is enough to get a key that is not EC.
    rsa.initialize(1024);
    byte[] rsaPublic = rsa.generateKeyPair().getPublic().getEncoded();
    assertThrows(InvalidKeySpecException.class,
        () -> factory.generatePublic(new X509EncodedKeySpec(rsaPublic)));
    // Only the first 20 bytes of a valid encoding are kept.
    byte[] truncated = java.util.Arrays.copyOf(ecKeyPair("secp256r1").getPublic().getEncoded(), 20);
    assertThrows(InvalidKeySpecException.class,
        () -> factory.generatePublic(new X509EncodedKeySpec(truncated)));
    PublicKey pub = factory.generatePublic(
        new X509EncodedKeySpec(ecKeyPair("secp256r1").getPublic().getEncoded()));
    // A public key has no PKCS#8 form, so asking for that spec is refused.
    assertThrows(InvalidKeySpecException.class, () -> factory.getKeySpec(pub, PKCS8EncodedKeySpec.class));
  }
}
