// Stand-in for the material library's elevation-overlay provider (dark-theme surface tint by elevation).
package elevation;

public class ElevationOverlay {
    /** Whether the theme tints surfaces by their elevation. */
    public boolean enabled;
}
