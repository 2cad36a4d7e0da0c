package keyparams;

import curve.CurvePoint;

import keybase.KeyInfoBase;

/**
 * An EC public key: the point on the curve of its parameter set.
 */
public final class PublicKeyParams extends KeyInfoBase {

    public final ParameterSet parameters;
    public final CurvePoint point;

    public PublicKeyParams(ParameterSet parameters, CurvePoint point) {
        super(false);
        if (!point.curve.equals(parameters.curve())) {
            throw new IllegalArgumentException("point is not on the parameter set's curve");
        }
        this.parameters = parameters;
        this.point = point;
    }
}
