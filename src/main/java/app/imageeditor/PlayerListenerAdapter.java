/*
 * A small task object whose behavior depends on the kind code and target passed at construction.
 * It can serve as a surface consumer, a player task, a session task or a controller task. Each
 * entry point casts target to the type it needs, so the target must match the interface that will
 * be called. runOnSession and runOnController also switch on kind. On the controller side they
 * handle the first connection result, updates to session extras and playback position updates, all
 * applied to an AccountDeleteResult.
 */
package app.imageeditor;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Surface;

import app.collect.ButtonList;
import app.collect.CommandList;

import app.futures.ReadyFuture;

import app.tasks.Assertions;
import app.tasks.Logger2;
import app.tasks.ValueConsumer;

import app.player.PlayerCommands;

import app.builders.MediaPeriodWrapper;

import app.session.AccountDeleteResult;
import app.session.CommandButton;
import app.session.ConnectionResult;
import app.session.ConnectionState;
import app.session.ControllerHost;
import app.session.ControllerTask;
import app.session.EventDispatcher;
import app.session.PlaybackPosition;
import app.session.PlayerTask;
import app.session.PositionUtils;
import app.session.ResultHandler;
import app.session.SessionBinder;
import app.session.SessionCommand;
import app.session.SessionConfig;
import app.session.SessionPlayer;
import app.session.SessionStub;
import app.session.SessionTask;
import app.session.TokenInfo;

public final class PlayerListenerAdapter implements ControllerTask, SessionTask, ValueConsumer, PlayerTask {
    public final int kind;
    public final Object target;

    public PlayerListenerAdapter(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object item) {
        // Here target must be a Surface and item a SessionPlayer; the surface is attached to that
        // player.
        final Surface surface = (Surface) this.target;
        ((SessionPlayer) item).setSurface(surface);
    }

    @Override
    public void runWithPlayer(final SessionPlayer player, final ConnectionResult connection) {
        ((ValueConsumer) this.target).accept(player);
    }

    @Override
    public Object runOnSession(final SessionConfig session, final ConnectionResult connection, final int sequenceNumber) {
        switch (kind) {
            // For any kind but 4, target is a PlayerTask. It runs against the session's player
            // only if the session is not released, and then a result is dispatched under the
            // caller's sequence number. A ready void future is returned either way.
            default: {
                final PlayerTask task = (PlayerTask) target;
                if (!session.isReleased()) {
                    task.runWithPlayer(session.player, connection);
                    SessionStub.dispatchResult(session, connection, sequenceNumber, new ResultHandler(0));
                }
                return ReadyFuture.voidResult;
            }
            case 4:
                // For kind 4, target is a CommandList applied to the session for this connection,
                // and that call's result is returned.
                return session.applyCommands(connection, (CommandList) target);
        }
    }

    @Override
    public void runOnController(final AccountDeleteResult accountDeleteResult) {
        switch (kind) {
            default: {
                final ConnectionState state = (ConnectionState) target;
                final TokenInfo token = accountDeleteResult.token;
                final ControllerHost controller = accountDeleteResult.controller;
                // A binder that is already stored means a connection result was accepted earlier.
                // A second result is refused by releasing the controller.
                if (accountDeleteResult.sessionBinder != null) {
                    Logger2.warn("MCImplBase", "Cannot be notified about the connection result many times. Probably a bug or malicious app.");
                    controller.release();
                    return;
                }
                final SessionBinder binder = state.sessionBinder;
                final CommandList buttons = state.commandButtons;
                final Bundle extras = state.extras;
                accountDeleteResult.sessionBinder = binder;
                accountDeleteResult.sessionActivity = state.sessionActivity;
                accountDeleteResult.sessionCommands = state.sessionCommands;
                accountDeleteResult.sessionPlayerCommands = state.sessionPlayerCommands;
                accountDeleteResult.availablePlayerCommands = state.availablePlayerCommands;
                // The usable player commands are the intersection of those the session grants and
                // those the player reports.
                final PlayerCommands playerCommands = AccountDeleteResult.intersect(accountDeleteResult.sessionPlayerCommands, accountDeleteResult.availablePlayerCommands);
                accountDeleteResult.playerCommands = playerCommands;
                final CommandList commandList = state.commandList;
                accountDeleteResult.commandList = commandList;
                accountDeleteResult.buttonPreferences = state.buttonPreferences;
                // The displayed buttons are chosen from the resolved ones, so resolveButtons has
                // to run first, and both read the extras and commands set just above.
                accountDeleteResult.resolvedButtons = AccountDeleteResult.resolveButtons(accountDeleteResult.buttonPreferences, commandList, accountDeleteResult.sessionCommands, playerCommands, extras);
                accountDeleteResult.displayedButtons = AccountDeleteResult.selectButtons(accountDeleteResult.resolvedButtons, accountDeleteResult.commandList, extras, accountDeleteResult.sessionCommands, accountDeleteResult.playerCommands);
                final MediaPeriodWrapper builder = new MediaPeriodWrapper(4, 10);
                // Only buttons whose command has code 0 are keyed by their custom action.
                for (int j = 0; j < buttons.size(); ++j) {
                    final CommandButton commandButton = (CommandButton) buttons.get(j);
                    final SessionCommand command = commandButton.command;
                    if (command != null && command.code == 0) {
                        builder.put(command.customAction, commandButton);
                    }
                }
                builder.build();
                accountDeleteResult.playerState = state.playerState;
                MediaSession.Token platformToken = state.platformToken;
                // The platform token falls back to the one from the token's impl. If neither
                // exists, no MediaController is created.
                if (platformToken == null) {
                    platformToken = token.impl.getPlatformToken();
                }
                if (platformToken != null) {
                    accountDeleteResult.platformController = new MediaController(accountDeleteResult.context, platformToken);
                }
                try {
                    // Linking to binder death must succeed before the connection is accepted. A
                    // RemoteException releases the controller, and onAccepted is never called.
                    state.sessionBinder.asBinder().linkToDeath(accountDeleteResult.deathRecipient, 0);
                }
                catch (final RemoteException ex) {
                    controller.release();
                    return;
                }
                // connectedToken combines the local uid and package name with the versions, binder
                // and extras the session reported.
                accountDeleteResult.connectedToken = new TokenInfo(token.impl.getUid(), state.libraryVersion, state.interfaceVersion, token.impl.getPackageName(), state.sessionBinder, state.tokenExtras, platformToken);
                accountDeleteResult.sessionExtras = extras;
                controller.onAccepted();
                return;
            }
            case 2: {
                final ControllerHost controller = accountDeleteResult.controller;
                final Bundle extras = (Bundle) target;
                // Extras that arrive while disconnected are ignored.
                if (accountDeleteResult.isConnected()) {
                    final ButtonList previousResolved = accountDeleteResult.resolvedButtons;
                    final ButtonList previousDisplayed = accountDeleteResult.displayedButtons;
                    accountDeleteResult.sessionExtras = extras;
                    accountDeleteResult.resolvedButtons = AccountDeleteResult.resolveButtons(accountDeleteResult.buttonPreferences, accountDeleteResult.commandList, accountDeleteResult.sessionCommands, accountDeleteResult.playerCommands, extras);
                    accountDeleteResult.displayedButtons = AccountDeleteResult.selectButtons(accountDeleteResult.resolvedButtons, accountDeleteResult.commandList, accountDeleteResult.sessionExtras, accountDeleteResult.sessionCommands, accountDeleteResult.playerCommands);
                    // Only a change in the resolved buttons triggers notifyButtonsChanged. The
                    // displayed buttons are still recomputed and stored either way.
                    final boolean unchanged = accountDeleteResult.resolvedButtons.equals(previousResolved);
                    accountDeleteResult.displayedButtons.equals(previousDisplayed);
                    // This has to run on the controller's handler thread, which is checked before
                    // the dispatcher is flushed.
                    Assertions.checkState(Looper.myLooper() == controller.handler.getLooper());
                    final EventDispatcher dispatcher = controller.eventDispatcher;
                    dispatcher.flush();
                    if (!unchanged) {
                        dispatcher.notifyButtonsChanged();
                    }
                }
                return;
            }
            case 1: {
                final PlaybackPosition requested = (PlaybackPosition) target;
                if (accountDeleteResult.isConnected() && accountDeleteResult.pendingOperations.isEmpty()) {
                    final PlaybackPosition current = accountDeleteResult.playerState.position;
                    // A reported position replaces the current one only when connected with no
                    // pending operations, when it is later in time and when PositionUtils.matches
                    // agrees. For example, with current time 1000, a request at 1500 qualifies and
                    // one at 900 does not.
                    if (current.time < requested.time && PositionUtils.matches(requested, current)) {
                        accountDeleteResult.playerState = accountDeleteResult.playerState.withPosition(requested);
                    }
                }
                return;
            }
        }
    }
}
