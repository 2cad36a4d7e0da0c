// Stand-in for the bundled media library: the state of a controller connected (or connecting) to a session.
package app.session;

import android.app.PendingIntent;
import android.content.Context;
import android.media.session.MediaController;
import android.os.Bundle;
import android.os.IBinder;
import app.collect.ButtonList;
import app.collect.CommandList;
import app.player.PlayerCommands;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public final class AccountDeleteResult {
    public final Context context;
    public final TokenInfo token;
    public final ControllerHost controller;
    /** Commands sent and not yet answered. */
    public final ArrayDeque<Object> pendingOperations = new ArrayDeque<>();
    /** Releases the controller when the session's process dies. */
    public final IBinder.DeathRecipient deathRecipient;
    public SessionBinder sessionBinder;
    public PendingIntent sessionActivity;
    public CommandList sessionCommands = CommandList.EMPTY;
    public PlayerCommands sessionPlayerCommands = PlayerCommands.EMPTY;
    public PlayerCommands availablePlayerCommands = PlayerCommands.EMPTY;
    public PlayerCommands playerCommands = PlayerCommands.EMPTY;
    public CommandList commandList = CommandList.EMPTY;
    public CommandList buttonPreferences = CommandList.EMPTY;
    public ButtonList resolvedButtons = ButtonList.EMPTY;
    public ButtonList displayedButtons = ButtonList.EMPTY;
    public ControllerPlayerState playerState;
    public MediaController platformController;
    public TokenInfo connectedToken;
    public Bundle sessionExtras = Bundle.EMPTY;

    public AccountDeleteResult(Context context, TokenInfo token, ControllerHost controller) {
        this.context = context;
        this.token = token;
        this.controller = controller;
        this.deathRecipient = () -> controller.handler.post(controller::release);
    }

    public boolean isConnected() {
        return connectedToken != null;
    }

    /** Commands available both ways. */
    public static PlayerCommands intersect(PlayerCommands a, PlayerCommands b) {
        return a.intersect(b);
    }

    /**
     * The usable buttons: the preferences when the session gave any, otherwise the custom layout;
     * each kept only when its session command is allowed or its player command available.
     */
    public static ButtonList resolveButtons(CommandList preferences, CommandList layout, CommandList sessionCommands,
            PlayerCommands playerCommands, Bundle extras) {
        CommandList source = preferences.size() > 0 ? preferences : layout;
        List<CommandButton> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            CommandButton button = (CommandButton) source.get(i);
            if (isAvailable(button, sessionCommands, playerCommands)) {
                result.add(button);
            }
        }
        return new ButtonList(result);
    }

    /** The enabled buttons of resolved that are also available now. */
    public static ButtonList selectButtons(ButtonList resolved, CommandList layout, Bundle extras, CommandList sessionCommands,
            PlayerCommands playerCommands) {
        List<CommandButton> result = new ArrayList<>();
        for (CommandButton button : resolved.buttons) {
            if (button.isEnabled && isAvailable(button, sessionCommands, playerCommands)) {
                result.add(button);
            }
        }
        return new ButtonList(result);
    }

    private static boolean isAvailable(CommandButton button, CommandList sessionCommands, PlayerCommands playerCommands) {
        return button.command != null ? sessionCommands.contains(button.command) : playerCommands.contains(button.playerCommand);
    }
}
