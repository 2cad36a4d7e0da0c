// Stand-in for the bundled media library: an operation of the player did not finish in time.
package app.errors;

public final class ReleaseTimeoutException extends RuntimeException {
    public ReleaseTimeoutException(String message) {
        super(message);
    }
}
