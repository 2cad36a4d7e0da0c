/*
 * Runs one of three unrelated tasks chosen by kind, with target and the three extras cast to
 * whatever that branch needs. Kind 0 closes a progress dialog after a logout attempt and reports
 * the outcome as a toast or an alert. Kind 1 builds a media-style playback notification: it
 * collects enabled custom buttons, orders them with built-in previous, play/pause and next
 * actions, and picks up to three compact-view actions. It then sets metadata, artwork and
 * chronometer, and hands the result to a ControllerRunnable on the session executor. Any other
 * kind connects a pending controller to the playback service and releases its registry entry when
 * that fails.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.thoughtcrime.securesms.CreateProfileActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.service.AudioPlaybackService;

import app.data.ControllerHolder;
import app.data.ControllerRunnable;
import app.tasks.Assertions;
import app.tasks.Logger2;
import app.tasks.Util;

public final class MultiTaskRunnable implements Runnable {
    /**
     * Picks the branch in run; target, extra, extra2 and extra3 hold branch-specific objects that
     * only that branch casts.
     */
    public final int kind;
    public final Object target;
    public final Object extra;
    public final Object extra2;
    public final Object extra3;
    public final boolean flag;

    /**
     * Performs no type checks; a mismatch between kind and the objects passed shows up as a
     * ClassCastException inside run.
     */
    public MultiTaskRunnable(Object target, Object extra, Object extra2, Object extra3, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    Activity activity = (CreateProfileActivity) target;
                    Dialog dialog = (ProgressDialog) extra;
                    Context context = (Context) extra2;
                    LogoutResult result = (LogoutResult) extra3;
                    // Exceptions from dismiss are ignored so the outcome is still reported.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {}
                    // flag true means success and shows a long toast through context; on failure
                    // an alert appears only while the activity is not finishing, using
                    // result.message or a default retry text when that message is null.
                    if (flag) {
                        Toast.makeText(context, "注销成功", Toast.LENGTH_LONG).show();
                    } else if (!activity.isFinishing()) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle("注销失败");
                        String message = result.message;
                        String text = message == null ? "注销失败，请稍后重试" : message;
                        builder.setMessage(text);
                        builder.setPositiveButton("确定", null);
                        builder.show();
                    }
                    return;
                }
            case 1:
                {
                    mediasession.NotificationSession session = (mediasession.NotificationSession) target;
                    mediasession.PlayerState state = (mediasession.PlayerState) extra;
                    collect.CommandList commands = (collect.CommandList) extra2;
                    ControllerHolder holder = (ControllerHolder) extra3;
                    provider.AccountData accountData = session.accountData;
                    intents.NotificationIdAllocator notificationIds = session.notificationIds;
                    Context context = accountData.context;
                    NotificationManager manager = accountData.notificationManager;
                    int sdkInt = Build.VERSION.SDK_INT;
                    // On API 26 and higher the media channel is created only when findChannel
                    // finds none; on API 26 and 27 legacy defaults are applied before it is
                    // registered.
                    if (sdkInt >= Build.VERSION_CODES.O && channels.ChannelHelper.findChannel(manager) == null) {
                        NotificationChannel channel = channels.ChannelHelper.createChannel(context.getString(R.string.media_notification_channel));
                        if (sdkInt <= Build.VERSION_CODES.O_MR1) {
                            channels.ChannelHelper.applyLegacyDefaults(channel);
                        }
                        manager.createNotificationChannel(channel);
                    }
                    // Gathers custom buttons into an array starting at capacity 4: a button is
                    // kept only when its sessionCommand is non-null, has commandCode 0 and the
                    // button is enabled. When expandedCapacity returns more than the current
                    // length for count + 1, the array is copied to the larger size before storing.
                    collect.CollectChecks.checkNonNegative(4, "initialCapacity");
                    Object[] buttons = new Object[4];
                    int count = 0;
                    for (int i = 0; i < commands.size(); i++) {
                        mediasession.CommandButton button = (mediasession.CommandButton) commands.get(i);
                        mediasession.SessionCommand command = button.sessionCommand;
                        if (command != null && command.commandCode == 0 && button.isEnabled) {
                            mediasession.CommandButton selected = (mediasession.CommandButton) commands.get(i);
                            selected.getClass();
                            int length = buttons.length;
                            int nextCount = count + 1;
                            int newCapacity = collect.CapacityPolicy.expandedCapacity(length, nextCount);
                            if (newCapacity > buttons.length) {
                                buttons = Arrays.copyOf(buttons, newCapacity);
                            }
                            buttons[count] = selected;
                            count = nextCount;
                        }
                    }
                    common.Player player = state.getPlayer();
                    mediasession.SessionConfig config = state.config;
                    notificationcompat.NotificationBuilder builder = new notificationcompat.NotificationBuilder(context, "default_channel_id");
                    mediasession.MediaStyle mediaStyle = new mediasession.MediaStyle(state);
                    common.PlayerCommands playerCommands = player.getAvailableCommands();
                    // Wraps only the first count entries, so unused trailing array slots never
                    // reach prepareButtons.
                    collect.ImmutableList buttonList = collect.CommandList.asImmutableList(buttons, count);
                    // Decides whether the centre action is labelled pause (true) or play (false).
                    boolean playing = Util.shouldShowPauseButton(player, config.playIfSuppressed);
                    collect.ImmutableList processedButtons = mediasession.CommandButton.prepareButtons(buttonList, true, true);
                    // Checks whether a prepared custom button claims slot 2 or 3; such a button
                    // replaces the built-in previous or next action.
                    boolean hasPrevious = mediasession.CommandButton.containsSlot(2, processedButtons);
                    boolean hasNext = mediasession.CommandButton.containsSlot(3, processedButtons);
                    collect.ImmutableListBuilder actions = new collect.ImmutableListBuilder(4);
                    int index;
                    // Actions are added in the order previous, play/pause, next, then leftover
                    // custom buttons. A custom previous button is taken from position 0 and index
                    // moves to 1 so the same button is not added again later.
                    if (hasPrevious) {
                        actions.add(((mediasession.CommandButton) processedButtons.get(0)).copyWithSlots(icons.IconResource.of(2)));
                        index = 1;
                    } else {
                        // Without a custom previous button, a built-in one bound to player command
                        // 6 is added only when the player offers command 7 or 6.
                        int[] codes = {7, 6};
                        if (playerCommands.flags.containsAny(codes)) {
                            mediasession.CommandButtonBuilder buttonBuilder = new mediasession.CommandButtonBuilder(57413);
                            buttonBuilder.setPlayerCommand(6);
                            buttonBuilder.displayName = context.getString(R.string.media_previous);
                            actions.add(buttonBuilder.build());
                        }
                        index = 0;
                    }
                    // The play/pause action exists only when player command 1 is available; its
                    // label follows playing.
                    if (playerCommands.contains(1)) {
                        if (!playing) {
                            mediasession.CommandButtonBuilder buttonBuilder = new mediasession.CommandButtonBuilder(57396);
                            buttonBuilder.setPlayerCommand(1);
                            buttonBuilder.displayName = context.getString(R.string.media_play);
                            actions.add(buttonBuilder.build());
                        } else {
                            mediasession.CommandButtonBuilder buttonBuilder = new mediasession.CommandButtonBuilder(57399);
                            buttonBuilder.setPlayerCommand(1);
                            buttonBuilder.displayName = context.getString(R.string.media_pause);
                            actions.add(buttonBuilder.build());
                        }
                    }
                    // The custom next button is read at index, which is 1 after a custom previous
                    // button and 0 otherwise.
                    if (hasNext) {
                        actions.add(((mediasession.CommandButton) processedButtons.get(index)).copyWithSlots(icons.IconResource.of(3)));
                        index++;
                    } else {
                        int[] codes = {9, 8};
                        if (playerCommands.flags.containsAny(codes)) {
                            mediasession.CommandButtonBuilder buttonBuilder = new mediasession.CommandButtonBuilder(57412);
                            buttonBuilder.setPlayerCommand(8);
                            buttonBuilder.displayName = context.getString(R.string.media_next);
                            actions.add(buttonBuilder.build());
                        }
                    }
                    // Remaining prepared buttons are appended with slot 6. For example, with 3
                    // prepared buttons filling both previous and next, index ends at 2 and only
                    // the third is added here.
                    for (; index < processedButtons.size; index++) {
                        actions.add(((mediasession.CommandButton) processedButtons.get(index)).copyWithSlots(icons.IconResource.of(6)));
                    }
                    collect.ImmutableList finalButtons = actions.build();
                    // Both arrays have three entries and -1 marks an unused one; compactIndices
                    // receives positions of actions in finalButtons.
                    int[] compactIndices = new int[3];
                    int[] otherIndices = new int[3];
                    Arrays.fill(compactIndices, -1);
                    Arrays.fill(otherIndices, -1);
                    int position = 0;
                    int compactFound = 0;
                    while (true) {
                        int size = finalButtons.size;
                        // Cleared below API 23, where the flag does not exist.
                        int immutableFlag = PendingIntent.FLAG_IMMUTABLE;
                        if (position >= size) {
                            break;
                        }
                        mediasession.CommandButton button = (mediasession.CommandButton) finalButtons.get(position);
                        mediasession.SessionCommand command = button.sessionCommand;
                        int code = button.playerCommand;
                        CharSequence label = button.displayName;
                        int iconRes = button.iconResId;
                        icons.IconResource iconResource = button.slots;
                        ArrayList actionList = builder.actions;
                        // A custom command becomes a service PendingIntent carrying the custom
                        // action name and its extras, addressed to the service class with the
                        // session URI as data.
                        if (command != null) {
                            Context service = (AudioPlaybackService) notificationIds.service;
                            Assertions.checkArgument(command.commandCode == 0);
                            PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
                            IconCompat compat = IconCompat.createWithResource(service.getResources(), service.getPackageName(), iconRes);
                            String customAction = command.customAction;
                            Bundle extras = command.customExtras;
                            Intent intent = new Intent("androidx.media3.session.CUSTOM_NOTIFICATION_ACTION");
                            intent.setData(config.uri);
                            Class serviceClass = service.getClass();
                            intent.setComponent(new ComponentName(service, serviceClass));
                            intent.putExtra("androidx.media3.session.EXTRAS_KEY_CUSTOM_NOTIFICATION_ACTION", customAction);
                            intent.putExtra("androidx.media3.session.EXTRAS_KEY_CUSTOM_NOTIFICATION_ACTION_EXTRAS", extras);
                            // Each custom action gets a fresh request code; reusing one would make
                            // FLAG_UPDATE_CURRENT replace the extras of an earlier matching
                            // PendingIntent.
                            int requestCode = ++notificationIds.nextRequestCode;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                immutableFlag = 0;
                            }
                            PendingIntent pendingIntent = PendingIntent.getService(service, requestCode, intent, immutableFlag | PendingIntent.FLAG_UPDATE_CURRENT);
                            actionList.add(new notificationcompat.NotificationAction(compat, label, pendingIntent));
                        } else {
                            Assertions.checkState(code != -1);
                            PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
                            context.getClass();
                            IconCompat compat = IconCompat.createWithResource(context.getResources(), context.getPackageName(), iconRes);
                            long commandCode = code;
                            AudioPlaybackService service = (AudioPlaybackService) notificationIds.service;
                            int keyCode;
                            // Maps the player command to a key code that also serves as the
                            // PendingIntent request code; commands 8 and 9 share one code, as do 6
                            // and 7, and unlisted commands get 0.
                            if (commandCode != 8L && commandCode != 9L) {
                                if (commandCode != 6L && commandCode != 7L) {
                                    if (commandCode == 3L) {
                                        keyCode = 86;
                                    } else if (commandCode == 12L) {
                                        keyCode = 90;
                                    } else if (commandCode == 11L) {
                                        keyCode = 89;
                                    } else if (commandCode == 1L) {
                                        keyCode = 85;
                                    } else {
                                        keyCode = 0;
                                    }
                                } else {
                                    keyCode = 88;
                                }
                            } else {
                                keyCode = 87;
                            }
                            Intent intent = notificationIds.createMediaButtonIntent(state, keyCode);
                            int sdkNow = Build.VERSION.SDK_INT;
                            // On API 26 and higher, a play command while playWhenReady is false
                            // goes through the foreground-service helper; every other case uses an
                            // ordinary service PendingIntent, made immutable on API 23 and higher.
                            PendingIntent intent1 = sdkNow >= Build.VERSION_CODES.O && commandCode == 1L && !state.getPlayer().getPlayWhenReady() ? channels.ChannelHelper.getForegroundService(service, keyCode, intent)
                                    : PendingIntent.getService(service, keyCode, intent, sdkNow >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                            actionList.add(new notificationcompat.NotificationAction(compat, label, intent1));
                        }
                        // An explicit COMPACT_VIEW_INDEX of 0 to 2 in the button extras wins and
                        // sets compactFound. Otherwise the first icon slot 2, 1 or 3 records the
                        // position in otherIndices 0, 1 or 2, and a later button with the same
                        // slot overwrites an earlier one.
                        int compactViewIndex = button.extras.getInt("androidx.media3.session.command.COMPACT_VIEW_INDEX", -1);
                        if (compactViewIndex >= 0 && compactViewIndex < 3) {
                            compactIndices[compactViewIndex] = position;
                            compactFound = 1;
                        } else if (iconResource.get(0) == 2) {
                            otherIndices[0] = position;
                        } else if (iconResource.get(0) == 1) {
                            otherIndices[1] = position;
                        } else if (iconResource.get(0) == 3) {
                            otherIndices[2] = position;
                        }
                        position++;
                    }
                    // The fallback is used only when no button gave an explicit index: recorded
                    // positions are packed to the front. For example otherIndices {-1, 0, 1} gives
                    // compactIndices {0, 1, -1}.
                    if (compactFound == 0) {
                        int fill = 0;
                        for (int k = 0; k < 3; k++) {
                            int idx = otherIndices[k];
                            if (idx != -1) {
                                compactIndices[fill] = idx;
                                fill++;
                            }
                        }
                    }
                    // Truncates at the first -1, so {0, 1, -1} becomes {0, 1}; a full array stays
                    // at length 3.
                    for (int j = 0; j < 3; j++) {
                        if (compactIndices[j] == -1) {
                            compactIndices = Arrays.copyOf(compactIndices, j);
                            break;
                        }
                    }
                    mediaStyle.compactViewIndices = compactIndices;
                    // Title, text and artwork are set only when player command 18 is available;
                    // limitLength shortens both strings.
                    if (player.isCommandAvailable(18)) {
                        common.Tracks tracks = player.getMediaMetadata();
                        builder.contentTitle = notificationcompat.NotificationBuilder.limitLength(tracks.title);
                        builder.contentText = notificationcompat.NotificationBuilder.limitLength(tracks.subtitle);
                        futures.ListenableFuture future = config.bitmapLoader.loadBitmap(tracks);
                        // A pending BitmapHolder from an earlier build is marked discarded before
                        // a new load is tracked.
                        if (future != null) {
                            bitmaps.BitmapHolder bitmap = (bitmaps.BitmapHolder) accountData.bitmapCallback;
                            if (bitmap != null) {
                                bitmap.discarded = true;
                            }
                            // A finished future sets the large icon at once, and a failure is only
                            // logged, so the notification is built without artwork. An unfinished
                            // one stores a new BitmapHolder in accountData and delivers its result
                            // later on config.handler along with the controller holder.
                            if (future.isDone()) {
                                try {
                                    builder.setLargeIcon((Bitmap) FutureUtils.getDone(future));
                                } catch (CancellationException | ExecutionException error) {
                                    Logger2.warn("NotificationProvider", "Failed to load bitmap: " + error.getMessage());
                                }
                            } else {
                                bitmaps.BitmapHolder created = (bitmaps.BitmapHolder) (accountData.bitmapCallback = new bitmaps.BitmapHolder(builder, holder));
                                Handler handler = config.handler;
                                Objects.requireNonNull(handler);
                                executors.HandlerExecutor executor = new executors.HandlerExecutor(handler, 0);
                                future.addListener(new futures.CallbackListener(0, future, created), executor);
                            }
                        }
                    }
                    long elapsed;
                    // The chronometer runs only during normal-speed, non-ad, non-dynamic playback:
                    // when = now - content position. For example, now 100000 ms and position 30000
                    // ms give 70000, so the chronometer shows 30 seconds. Other cases use a
                    // sentinel that later switches showWhen and the chronometer off.
                    if (player.isPlaying() && !player.isPlayingAd() && !player.isCurrentItemDynamic() && player.getPlaybackParameters().speed == 1.0F) {
                        elapsed = System.currentTimeMillis() - player.getContentPosition();
                    } else {
                        elapsed = -9223372036854775807L;
                    }
                    boolean hasElapsed;
                    if (elapsed != -9223372036854775807L) {
                        hasElapsed = true;
                    } else {
                        hasElapsed = false;
                    }
                    // The sentinel never reaches the notification; when becomes 0 instead.
                    long when = !hasElapsed ? 0L : elapsed;
                    Notification notification = builder.notification;
                    notification.when = when;
                    builder.showWhen = hasElapsed;
                    builder.usesChronometer = hasElapsed;
                    int sdk = Build.VERSION.SDK_INT;
                    // On API 31 and higher the notification is shown at once rather than deferred
                    // by the foreground-service delay.
                    if (sdk >= Build.VERSION_CODES.S) {
                        builder.foregroundServiceBehavior = Notification.FOREGROUND_SERVICE_IMMEDIATE;
                    }
                    builder.contentIntent = config.sessionActivity;
                    // Dismissing the notification sends a media button intent for key code 86,
                    // flagged with the dismissed-event extra, using 86 as the request code.
                    Intent intent = notificationIds.createMediaButtonIntent(state, 86)
                            .putExtra("androidx.media3.session.NOTIFICATION_DISMISSED_EVENT_KEY", true);
                    notification.deleteIntent = PendingIntent.getService((AudioPlaybackService) notificationIds.service, 86, intent,
                            sdk >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                    // Alerts only once, is not ongoing, is visible on the lock screen and joins a
                    // fixed group key.
                    builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
                    notification.icon = accountData.smallIcon;
                    builder.setStyle(mediaStyle);
                    builder.visibility = Notification.VISIBILITY_PUBLIC;
                    builder.setFlag(Notification.FLAG_ONGOING_EVENT, false);
                    builder.groupKey = "media3_group_key";
                    Notification built = builder.build();
                    results.NotificationHolder notificationHolder = new results.NotificationHolder(built);
                    // The built notification, state and the unchanged flag are handed to
                    // ControllerRunnable on the session executor, which runs them later rather
                    // than here.
                    session.executor.execute(new ControllerRunnable(session, state, notificationHolder, flag));
                    return;
                }
            default:
                {
                    mediasession.ServiceHolder holder = (mediasession.ServiceHolder) target;
                    mediasession.ControllerKey key = (mediasession.ControllerKey) extra;
                    callbacks.ControllerCallback callback = (callbacks.ControllerCallback) extra2;
                    mediasession.ConnectionRequest request = (mediasession.ConnectionRequest) extra3;
                    // The key leaves pendingControllers before any connection attempt, whatever
                    // the outcome.
                    holder.pendingControllers.remove(key);
                    try {
                        try {
                            // The service may be gone; a null service or null playerState falls
                            // through to the release below.
                            AudioPlaybackService service = (AudioPlaybackService) holder.serviceReference.get();
                            if (service != null) {
                                int requestA = request.libraryVersion;
                                int requestB = request.interfaceVersion;
                                // ControllerInfo gets the interface version, while
                                // ConnectionResult receives both the library and the interface
                                // versions plus flag and the hints.
                                mediasession.ControllerInfo info = new mediasession.ControllerInfo(key, requestB);
                                Bundle hints = request.connectionHints;
                                mediasession.ConnectionResult result = new mediasession.ConnectionResult(callback, requestA, requestB, flag, info, hints);
                                mediasession.PlayerState playerState = service.playerState;
                                if (playerState != null) {
                                    service.addSession(playerState);
                                    // A successful connect returns here and skips release; every
                                    // other path releases the key.
                                    playerState.config.connector.connect(key, result);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            // An Exception is logged and execution continues to the release after
                            // the block.
                            Logger2.error("MSessionService", "Failed to add a session to session service", e);
                        }
                    } catch (Throwable e) {
                        // Errors and other Throwables that escape the inner block also release the
                        // key before being rethrown.
                        mediasession.SessionRegistry.release(key);
                        throw e;
                    }
                    mediasession.SessionRegistry.release(key);
                    return;
                }
        }
    }

    /**
     * Fixes kind at 0; flag reports whether the logout succeeded and selects toast or alert.
     */
    public MultiTaskRunnable(CreateProfileActivity activity, ProgressDialog dialog, boolean flag, Context context, LogoutResult result) {
        this.kind = 0;
        this.target = activity;
        this.extra = dialog;
        this.flag = flag;
        this.extra2 = context;
        this.extra3 = result;
    }
}
