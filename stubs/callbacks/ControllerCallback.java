// Stand-in for the bundled media library: the controller's side of a session connection.
package callbacks;

public interface ControllerCallback {
    /** The session accepted the connection. */
    void onConnected(mediasession.PlayerState session);

    /** The session refused or ended the connection. */
    void onDisconnected();
}
