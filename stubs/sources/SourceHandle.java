// Stand-in for the reactive library's SingleSource.
package sources;

/** Produces one value for an observer. */
public interface SourceHandle {
}
