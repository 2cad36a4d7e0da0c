// Stand-in for the bundled media library: a session as it serves controller commands.
package app.session;

import app.collect.CommandList;
import app.futures.ReadyFuture;

public final class SessionConfig {
    public final SessionPlayer player;
    private boolean released;

    public SessionConfig(SessionPlayer player) {
        this.player = player;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }

    /** Replaces the commands the controller may send; the result is a done future of 0 (success). */
    public Object applyCommands(ConnectionResult connection, CommandList commands) {
        if (released) {
            return new ReadyFuture<>(new SessionResult(-100));
        }
        connection.allowedCommands = commands;
        return new ReadyFuture<>(new SessionResult(0));
    }
}
