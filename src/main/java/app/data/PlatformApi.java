/*
 * Static one-line wrappers around Android route-discovery and window-insets-animation APIs,
 * letting callers reach these framework types through a single class.
 */
package app.data;

import android.graphics.Insets;
import android.media.RouteDiscoveryPreference;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

import app.collect.ImmutableList;

public abstract class PlatformApi {
    public PlatformApi() {
    }

    public static RouteDiscoveryPreference.Builder createRouteDiscoveryPreferenceBuilder(ImmutableList preferredFeatures) {
        // The false argument turns off active scanning, so route discovery stays passive.
        return new RouteDiscoveryPreference.Builder(preferredFeatures, false);
    }

    public static WindowInsetsAnimation.Bounds createInsetsBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsAnimation createWindowInsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    /**
     * Empty body, so a call has no effect beyond loading and initializing this class.
     */
    public static void warmUpApi() {
    }

    public static void setInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }

    public static void warmUpLegacy() {
    }
}
