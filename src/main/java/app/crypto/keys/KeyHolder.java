/*
 * Lazily creates and caches a Curve and a CurveParameters through the subclass factory methods.
 * Each getter runs under the instance lock, so concurrent first calls create a value only once.
 */
package app.crypto.keys;

import curve.Curve;

public abstract class KeyHolder {

    public Curve keyParams;
    public CurveParameters keyInfo;

    public final synchronized Curve getKeyParams() {
        // A null result from the factory is not cached, so the next call invokes the factory
        // again.
        if (keyParams == null) {
            keyParams = createKeyParams();
        }
        return keyParams;
    }

    public final synchronized CurveParameters getKeyInfo() {
        if (keyInfo == null) {
            keyInfo = createKeyInfo();
        }
        return keyInfo;
    }

    /**
     * Constructs a new instance of {@link Curve}.
     */
    public abstract Curve createKeyParams();

    /**
     * Constructs a new instance of {@link CurveParameters}.
     */
    public abstract CurveParameters createKeyInfo();

}
