// Stand-in for the material library's shape-drawable state.
package shape;

import elevation.ElevationOverlay;

public class RendererState {
    /** Null when the drawable composites no elevation overlay. */
    public ElevationOverlay elevationOverlay;
    /** The drawable's own elevation. */
    public float elevation;
    /** Summed elevation of the view's ancestors. */
    public float parentElevation;
}
