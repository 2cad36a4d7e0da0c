package curves;

import asn1.ObjectIdentifier;
import ecparams.CurveParametersHolder;
import results.CurveNames;

import java.util.Hashtable;

public abstract class CurveRegistry {
    public static final Hashtable curvesByOid;
    public static final Hashtable namesByOid;

    static {
        CurveParametersHolder frp256v1Holder = new CurveParametersHolder(2);

        Hashtable oidsByName = new Hashtable();
        curvesByOid = new Hashtable();
        namesByOid = new Hashtable();

        ObjectIdentifier frp256v1Oid = CurveOids.frp256v1Oid;
        // The name key goes through CurveNames.normalize, so lookups must normalize the same
        // way; oidsByName is local and dropped after this block.
        oidsByName.put(CurveNames.normalize("FRP256v1"), frp256v1Oid);
        namesByOid.put(frp256v1Oid, "FRP256v1");
        curvesByOid.put(frp256v1Oid, frp256v1Holder);
    }
}
