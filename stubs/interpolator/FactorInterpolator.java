// Stand-in for the bundled animation library's factor interpolator: decelerating,
// 1 - (1 - t)^(2 * factor), so factor 1 eases out like a quadratic.
package interpolator;

import android.view.animation.Interpolator;

public final class FactorInterpolator implements Interpolator {
    public final float factor;

    public FactorInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (1.0 - Math.pow(1.0 - input, 2 * factor));
    }
}
