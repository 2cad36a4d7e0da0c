/*
 * Declares one shared object identifier constant, which CurveRegistry uses as a key.
 */
package curves;

import asn1.ObjectIdentifier;

public interface CurveOids {
    ObjectIdentifier frp256v1Oid = new ObjectIdentifier("1.2.250.1.223.101.256.1");
}
