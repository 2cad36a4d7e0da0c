// Stand-in for the reactive library's SingleObserver.
package observing;

/** Receives the one value of a source. */
public interface ObserverHandle {
}
