/*
 * Registers the EC curves by OID in a static map filled once at class load. forOid looks up a
 * registered set, and curve() and curveParameters() ask that set's holder on each call.
 */
package keyparams;

import app.crypto.keys.CurveParameters;
import app.crypto.keys.CurveHolder;

import asn1.ObjectIdentifier;

import curve.Curve;

import curves.CurveOids;
import curves.CurveRegistry;

import ecparams.CurveParametersHolder;

import ids.NamedCurveOids;

import java.util.HashMap;
import java.util.Map;

/**
 * One named curve an EC key can use: its name, its identifier and the holder that builds its
 * parameters on first use.
 */
public final class ParameterSet {

    private static final Map<ObjectIdentifier, ParameterSet> BY_OID = new HashMap<>();

    static {
        // These five sets each get a new CurveParametersHolder.
        add(new ParameterSet("secp256r1", NamedCurveOids.SECP256R1, new CurveParametersHolder(0)));
        add(new ParameterSet("secp384r1", NamedCurveOids.SECP384R1, new CurveParametersHolder(1)));
        add(new ParameterSet("secp521r1", NamedCurveOids.SECP521R1, new CurveParametersHolder(3)));
        add(new ParameterSet("secp256k1", NamedCurveOids.SECP256K1, new CurveParametersHolder(4)));
        add(new ParameterSet("brainpoolP256r1", NamedCurveOids.BRAINPOOLP256R1, new CurveParametersHolder(5)));
        // The name and holder come from CurveRegistry's maps, so this set shares the registry's
        // holder instance instead of making its own.
        add(new ParameterSet((String) CurveRegistry.namesByOid.get(CurveOids.frp256v1Oid),
                NamedCurveOids.FRP256V1,
                (CurveHolder) CurveRegistry.curvesByOid.get(CurveOids.frp256v1Oid)));
    }

    private static void add(ParameterSet set) {
        // A later set with the same OID would replace the earlier one.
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
        // Unregistered OIDs give null, so callers must check the result before calling curve().
        return BY_OID.get(oid);
    }

    public Curve curve() {
        return holder.getCurve();
    }

    public CurveParameters curveParameters() {
        return holder.getParameters();
    }
}
