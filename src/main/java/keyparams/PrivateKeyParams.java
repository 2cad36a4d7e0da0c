package keyparams;

import curve.CurvePoint;

import keybase.KeyInfoBase;

import java.math.BigInteger;

/**
 * An EC private key: the scalar d, 1 <= d < order. publicPoint is the matching public point when
 * the encoding carried it, else null.
 */
public final class PrivateKeyParams extends KeyInfoBase {

    public final ParameterSet parameters;
    public final BigInteger d;
    public final CurvePoint publicPoint;

    public PrivateKeyParams(ParameterSet parameters, BigInteger d, CurvePoint publicPoint) {
        super(true);
        if (d.signum() <= 0 || d.compareTo(parameters.curveParameters().order) >= 0) {
            throw new IllegalArgumentException("private scalar out of range");
        }
        if (publicPoint != null && !publicPoint.curve.equals(parameters.curve())) {
            throw new IllegalArgumentException("public point is not on the parameter set's curve");
        }
        this.parameters = parameters;
        this.d = d;
        this.publicPoint = publicPoint;
    }
}
