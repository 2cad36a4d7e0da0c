// Stand-in for the bundled media library: a future anyone may complete.
package util.concurrent;

public final class SettableFuture<V> extends AbstractFuture<V> {
}
