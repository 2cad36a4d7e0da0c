package keyparams;

import app.crypto.keys.CurveParameters;
import app.crypto.keys.CurveHolder;

import asn1.ObjectIdentifier;

import curve.Curve;

import curves.CurveOids;
import curves.CurveRegistry;

import ecparams.CurveParametersHolder;

import ids.KeyOids;

import java.util.HashMap;
import java.util.Map;

/**
 * One named curve an EC key can use: its name, its identifier and the holder that builds its
 * parameters on first use.
 */
public final class ParameterSet {

    private static final Map<ObjectIdentifier, ParameterSet> BY_OID = new HashMap<>();

    static {
        add(new ParameterSet("secp256r1", KeyOids.PARAMETER_SET_1, new CurveParametersHolder(0)));
        add(new ParameterSet("secp384r1", KeyOids.PARAMETER_SET_2, new CurveParametersHolder(1)));
        add(new ParameterSet("secp521r1", KeyOids.PARAMETER_SET_3, new CurveParametersHolder(3)));
        add(new ParameterSet("secp256k1", KeyOids.PARAMETER_SET_4, new CurveParametersHolder(4)));
        add(new ParameterSet("brainpoolP256r1", KeyOids.PARAMETER_SET_5, new CurveParametersHolder(5)));
        add(new ParameterSet((String) CurveRegistry.namesByOid.get(CurveOids.frp256v1Oid),
                KeyOids.PARAMETER_SET_6,
                (CurveHolder) CurveRegistry.curvesByOid.get(CurveOids.frp256v1Oid)));
    }

    private static void add(ParameterSet set) {
        BY_OID.put(set.oid, set);
    }

    public final String name;
    public final ObjectIdentifier oid;
    public final CurveHolder holder;

    private ParameterSet(String name, ObjectIdentifier oid, CurveHolder holder) {
        this.name = name;
        this.oid = oid;
        this.holder = holder;
    }

    /** The set named by oid, or null. */
    public static ParameterSet forOid(ObjectIdentifier oid) {
        return BY_OID.get(oid);
    }

    public Curve curve() {
        return holder.getCurve();
    }

    public CurveParameters curveParameters() {
        return holder.getParameters();
    }
}
