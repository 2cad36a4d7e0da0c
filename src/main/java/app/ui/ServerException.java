/*
 * Checked exception that carries only a message, without a cause.
 */
package app.ui;

public final class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
