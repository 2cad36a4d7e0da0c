// Stand-in for the push library's (Firebase messaging) internals: computes a value for a pending task.
package app.push;

public interface ValueSupplier {
    Object get() throws Exception;
}
