// Stand-in for the bundled media library: what a session sends a controller when it accepts the connection.
package app.session;

import android.app.PendingIntent;
import android.media.session.MediaSession;
import android.os.Bundle;
import app.collect.CommandList;
import app.player.PlayerCommands;

public final class ConnectionState {
    public final int libraryVersion;
    public final int interfaceVersion;
    public final SessionBinder sessionBinder;
    public final PendingIntent sessionActivity;
    /** The buttons the session offers. */
    public final CommandList commandButtons;
    /** The media buttons preferences of the session. */
    public final CommandList buttonPreferences;
    /** The buttons of the session's custom layout. */
    public final CommandList commandList;
    /** The session commands the controller may send. */
    public final CommandList sessionCommands;
    public final PlayerCommands sessionPlayerCommands;
    public final PlayerCommands availablePlayerCommands;
    public final ControllerPlayerState playerState;
    public final Bundle extras;
    public final Bundle tokenExtras;
    public final MediaSession.Token platformToken;

    public ConnectionState(int libraryVersion, int interfaceVersion, SessionBinder sessionBinder, PendingIntent sessionActivity,
            CommandList commandButtons, CommandList buttonPreferences, CommandList commandList, CommandList sessionCommands,
            PlayerCommands sessionPlayerCommands, PlayerCommands availablePlayerCommands, ControllerPlayerState playerState,
            Bundle extras, Bundle tokenExtras, MediaSession.Token platformToken) {
        this.libraryVersion = libraryVersion;
        this.interfaceVersion = interfaceVersion;
        this.sessionBinder = sessionBinder;
        this.sessionActivity = sessionActivity;
        this.commandButtons = commandButtons;
        this.buttonPreferences = buttonPreferences;
        this.commandList = commandList;
        this.sessionCommands = sessionCommands;
        this.sessionPlayerCommands = sessionPlayerCommands;
        this.availablePlayerCommands = availablePlayerCommands;
        this.playerState = playerState;
        this.extras = extras;
        this.tokenExtras = tokenExtras;
        this.platformToken = platformToken;
    }
}
