// Stand-in for the bundled concurrency library's settable future: completed once with a value.
package future;

import java.util.concurrent.CompletableFuture;

public final class VisibilityResult extends CompletableFuture<Object> {
    /** Completes the future; false when it was already complete. */
    public boolean set(Object value) {
        return complete(value);
    }
}
