package names;

import asn1.ObjectIdentifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Algorithm names of the raw-byte key algorithms (oids.RawKeyOids).
 */
public final class RawKeyAlgorithmNames {

    private static final Map<ObjectIdentifier, String> NAMES = new HashMap<>();

    static {
        NAMES.put(oids.RawKeyOids.ED25519, "Ed25519");
        NAMES.put(oids.RawKeyOids.X25519, "X25519");
    }

    private RawKeyAlgorithmNames() {
    }

    /** The algorithm's name, or the dotted identifier when it has none here. */
    public static String nameOf(ObjectIdentifier oid) {
        String name = NAMES.get(oid);
        return name != null ? name : oid.toString();
    }
}
