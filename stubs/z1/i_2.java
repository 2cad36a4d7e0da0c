// Stand-in for the bundled media library: the state sent to a controller when its connection is accepted.
package z1;

import android.app.PendingIntent;
import android.media.session.MediaSession;
import android.os.Bundle;

public final class i_2 {
    /** Bundle key of the in-process binder that carries the state. */
    public static final String B = "in_process_binder";

    public final int libraryVersion;
    public final int interfaceVersion;
    public final U0_2 sessionStub;
    public final Object sessionActivity;
    public final Object customLayout;
    public final Object commandButtons;
    public final Object sessionExtrasHolder;
    public final Z0_2 sessionCommands;
    public final media.common.PlayerCommandSet playerCommandsFromSession;
    public final Object playerInfo;
    public final Bundle tokenExtras;
    public final Object mediaButtonPreferences;
    public final Z0_2 availableCommands;
    public final MediaSession.Token platformToken;

    public i_2(int libraryVersion, int interfaceVersion, U0_2 sessionStub, Object sessionActivity, Object customLayout,
            Object commandButtons, Object sessionExtrasHolder, Z0_2 sessionCommands, media.common.PlayerCommandSet playerCommands, Object playerInfo,
            Bundle tokenExtras, Object mediaButtonPreferences, Z0_2 availableCommands, MediaSession.Token platformToken) {
        this.libraryVersion = libraryVersion;
        this.interfaceVersion = interfaceVersion;
        this.sessionStub = sessionStub;
        this.sessionActivity = sessionActivity;
        this.customLayout = customLayout;
        this.commandButtons = commandButtons;
        this.sessionExtrasHolder = sessionExtrasHolder;
        this.sessionCommands = sessionCommands;
        this.playerCommandsFromSession = playerCommands;
        this.playerInfo = playerInfo;
        this.tokenExtras = tokenExtras;
        this.mediaButtonPreferences = mediaButtonPreferences;
        this.availableCommands = availableCommands;
        this.platformToken = platformToken;
    }

    /** The state as a bundle for a controller speaking controllerInterfaceVersion. */
    public Bundle b(int controllerInterfaceVersion) {
        // Unlike the library's connection state, whose bundle also carries the session binder, the
        // session and player commands and the player info, this stub's bundle holds only the three
        // versions, the session activity, the token extras and the platform token.
        Bundle bundle = new Bundle();
        bundle.putInt("libraryVersion", libraryVersion);
        bundle.putInt("sessionInterfaceVersion", interfaceVersion);
        bundle.putInt("controllerInterfaceVersion", controllerInterfaceVersion);
        if (sessionActivity instanceof PendingIntent) {
            bundle.putParcelable("sessionActivity", (PendingIntent) sessionActivity);
        }
        bundle.putBundle("tokenExtras", tokenExtras);
        bundle.putParcelable("platformToken", platformToken);
        return bundle;
    }
}
