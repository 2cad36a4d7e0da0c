// Stand-in for the bundled media library: holds a pending player request.
package z1;

public final class H0_2 {
    public k0_2 pending;
}
