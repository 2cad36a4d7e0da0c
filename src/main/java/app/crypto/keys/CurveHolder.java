/*
 * Lazily creates and caches a Curve and a CurveParameters through the subclass factory methods.
 * Each getter runs under the instance lock, so concurrent first calls create a value only once.
 */
package app.crypto.keys;

import curve.Curve;

public abstract class CurveHolder {

    public Curve curve;
    public CurveParameters parameters;

    public final synchronized Curve getCurve() {
        // A null result from the factory is not cached, so the next call invokes the factory
        // again.
        if (curve == null) {
            curve = createCurve();
        }
        return curve;
    }

    public final synchronized CurveParameters getParameters() {
        if (parameters == null) {
            parameters = createParameters();
        }
        return parameters;
    }

    /**
     * Constructs a new instance of {@link Curve}.
     */
    public abstract Curve createCurve();

    /**
     * Constructs a new instance of {@link CurveParameters}.
     */
    public abstract CurveParameters createParameters();

}
