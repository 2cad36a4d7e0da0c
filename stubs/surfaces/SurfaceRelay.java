// SKELETON
package surfaces;

public class SurfaceRelay {
}
