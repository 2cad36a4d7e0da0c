// Stand-in for androidx.activity.EdgeToEdge (activity 1.8+): its default navigation-bar scrims and
// the cached set-up implementation.
package systembars;

import android.graphics.Color;

/** Shared state of the edge-to-edge set-up. */
public final class EdgeToEdge {
    public static final int DefaultLightScrim = Color.argb(0xe6, 0xff, 0xff, 0xff);
    public static final int DefaultDarkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b);

    /** The set-up implementation once cached, else null. */
    public static EdgeToEdgeImpl Impl;

    private EdgeToEdge() {
    }
}
