// Stand-in for the bundled media library: work done by the session for a controller's command.
package app.session;

public interface SessionTask {
    /** Returns the result future. */
    Object runOnSession(SessionConfig session, ConnectionResult connection, int sequenceNumber);
}
