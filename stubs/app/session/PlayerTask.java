// Stand-in for the bundled media library: work done with the session's player for a controller.
package app.session;

public interface PlayerTask {
    void runWithPlayer(SessionPlayer player, ConnectionResult connection);
}
