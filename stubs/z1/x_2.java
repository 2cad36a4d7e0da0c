// Stand-in for the bundled media library: a future of a controller that is being built.
package z1;

public final class x_2 extends util.concurrent.AbstractFuture {
}
