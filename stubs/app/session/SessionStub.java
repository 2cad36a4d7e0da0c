// Stand-in for the bundled media library: the session's end of a controller connection.
package app.session;

public final class SessionStub {
    private SessionStub() {
    }

    /** Sends the command's result to the controller of the connection (nothing when it has no callback). */
    public static void dispatchResult(SessionConfig session, ConnectionResult connection, int sequenceNumber,
            ResultHandler handler) {
        if (connection.callback != null) {
            try {
                connection.callback.onResult(connection.stub, sequenceNumber, handler.toResult().toBundle());
            } catch (android.os.RemoteException e) {
                app.tasks.Logger2.warn("MediaSessionStub", "Failed to send result to controller", e);
            }
        }
    }
}
