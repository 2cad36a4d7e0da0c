// Stand-in for the material library's shape drawable: keeps the elevation its overlay tint is computed from.
package shape;

public class ShapeRenderer {
    public final RendererState state = new RendererState();
    /** Elevation the overlay tint uses: own plus ancestors'. */
    public float absoluteElevation;

    /** Recomputes what depends on the state after it changed. */
    public void updateFromState() {
        absoluteElevation = state.elevation + state.parentElevation;
    }
}
