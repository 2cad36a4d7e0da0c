// Stand-in for the bundled media library: one controller connected to the session.
package app.session;

public final class ConnectionResult {
    public final SessionStub stub;
    /** Receives the results of the controller's commands, or null. */
    public final SessionCallback callback;
    /** The commands the controller may send. */
    public app.collect.CommandList allowedCommands;

    public ConnectionResult(SessionStub stub, SessionCallback callback, app.collect.CommandList allowedCommands) {
        this.stub = stub;
        this.callback = callback;
        this.allowedCommands = allowedCommands;
    }
}
