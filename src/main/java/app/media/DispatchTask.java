/*
 * Packs many unrelated deferred actions into one Runnable. run() switches on taskType and casts
 * target and argument to the pair of types that case expects, so a task built with mismatched
 * objects fails with ClassCastException only when it runs. The larger cases are moved into private
 * helpers that read the same two final fields. The actions cover player and analytics state, work
 * scheduling and futures, AudioTrack release, contact, emoji and chat-background views, executor
 * wrappers and backup transfer. Any taskType outside the numbered cases, including a negative one,
 * runs the backup download in the default case.
 */
package app.media;

import analytics.ActionRunnable;
import analytics.AnalyticsEventTime;
import analytics.MediaSourceListener;
import analytics.SimpleAnalyticsEvent;

import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import emojipicker.EmojiPickerView;
import emojipicker.EmojiView;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.backup.MailUtils;
import app.data.LogoutResult;
import app.data.VerificationDialogHost;
import androidx.work.impl.model.WorkGenerationalId;
import app.processing.WorkStarter;
import app.processing.WorkerHolder;
import app.ui.TaggedAdapter;

import futures.ListenableFuture;

import audio.AudioOutput;

import backgrounds.BackgroundLoader;

import calls.CallIcons;
import app.calls.control.CallController;

import chat.delta.rpc.RpcException;

import checks.NullChecks;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContact;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import compat.AllocatorFactory;
import compat.ApiException;

import concurrent.BaseFuture;

import constraints.ConstraintLog;

import app.chat.recipient.Recipient;

import drm.PreacquiredReference;

import androidx.emoji2.text.EmojiCompat;

import emojidata.BundledEmojiListLoader;

import executors.SerialRunner;

import futures.CancelledState;
import futures.SettableResult;

import handlers.PairHandler;

import inject.LazyValue;

import inputs.AttachedInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import location.LocationListener;

import org.thoughtcrime.securesms.components.InputAwareLayout;
import org.thoughtcrime.securesms.components.ScaleStableImageView;
import org.thoughtcrime.securesms.contacts.ContactSelectionListItem;
import org.thoughtcrime.securesms.preferences.ChatBackgroundActivity;
import org.thoughtcrime.securesms.qr.BackupTransferActivity;
import org.thoughtcrime.securesms.R;

import playback.HolderSnapshot;
import playback.ListUpdateTask;
import playback.MediaTimeline;
import playback.PeriodInfo;
import playback.PlaybackUpdate;
import playback.PlayerCore;
import playback.PlayerListenerBridge;
import playback.TrackFormat;
import playback.VideoSizeEvent;

import providers.DeferredSet;
import providers.LateProvider;

import results.RetryResult;

import scheduling.WorkTimeLimiter;

import sessions.SessionManager;

import snapshots.SnapshotListener;

import source.PeriodId;
import source.TrackInfo;

import surfaces.SurfaceRelay;

import threads.ExecutorFuture;
import threads.PriorityRunnable;

import androidx.work.impl.constraints.trackers.ConstraintTracker;

import tracking.TrackerListener;

import transfer.BackupTransferController;
import app.qr.BackupTransferFragment;

import util.BoolChecks;
import util.SnapshotSource;

import video.VideoDimensions;

import work.ExecutionObserver;
import work.PlaybackException;
import work.WorkProcessor;
import work.WorkToken;

import workers.WorkRunner;

import wrappers.ActivityWrapper;
import wrappers.WrappedEvent;

public final class DispatchTask implements Runnable {

    /**
     * Values 0 to 28 each select their own case in run(); every other value falls to the default
     * case.
     */
    public final int taskType;
    /**
     * Only the case that taskType picks decides the types of target and argument.
     */
    public final Object target;
    public final Object argument;

    public DispatchTask(int taskType, Object target, Object argument) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    /**
     * For taskType 8, reports the counters to the analytics listener of the player reached through
     * dispatcher.listener, stamped with the event time of the currently playing period.
     */
    private final void refreshCallStatus() {
        AllocatorFactory dispatcher = (AllocatorFactory) target;
        LogoutResult counters = (LogoutResult) argument;
        // taking the lock once makes earlier writes to the counters visible
        synchronized (counters) {
        }
        PlayerListenerBridge component = (PlayerListenerBridge) dispatcher.listener;
        MediaSourceListener mediaSourceListener = component.player.analytics;
        AnalyticsEventTime playbackInfoUpdate =
                mediaSourceListener.eventTimeFor((TrackInfo) mediaSourceListener.periodTracker.playingPeriod);
        // The same event time both stamps the dispatch and is wrapped in the LocationListener
        // payload together with the counters.
        mediaSourceListener.dispatchEvent(playbackInfoUpdate, 1020, new LocationListener(playbackInfoUpdate, counters, 16));
    }

    /**
     * For taskType 12, fills one contact list row from a Recipient: the avatar, the recently-seen
     * mark and the display name.
     */
    private final void bindContact() {
        ContactSelectionListItem listItem = (ContactSelectionListItem) target;
        Recipient contact = (Recipient) argument;

        listItem.avatar.setAvatar(listItem.requestManager, contact, false);

        DcContact dcContact = contact.contact;
        // A Recipient without a DcContact is shown as not seen recently instead of failing on
        // null.
        listItem.avatar.setSeenRecently(dcContact != null && dcContact.wasSeenRecently());

        TextView nameView = listItem.nameView;
        String name;
        // The name is read under the Recipient's own lock, and setText runs after the lock is
        // released, so no view work happens while the lock is held.
        synchronized (contact) {
            name = contact.getDisplayName();
        }
        nameView.setText(name);
    }

    /**
     * For taskType 18, follows the same path as refreshCallStatus, but the bridge comes from
     * holder.second and the payload is a fixed SimpleAnalyticsEvent(4). The counters are only
     * synchronized on here and are not passed along.
     */
    private final void syncInputState() {
        WorkerHolder holder = (WorkerHolder) target;
        LogoutResult counters = (LogoutResult) argument;

        // taking the lock once makes earlier writes to the counters visible
        synchronized (counters) {
        }
        PlayerListenerBridge component = (PlayerListenerBridge) holder.second;
        MediaSourceListener mediaSourceListener = component.player.analytics;

        mediaSourceListener.dispatchEvent(
                mediaSourceListener.eventTimeFor((TrackInfo) mediaSourceListener.periodTracker.playingPeriod),
                1013,
                new SimpleAnalyticsEvent(4));
    }

    /**
     * For taskType 19, flushes and releases the AudioTrack, then wakes the holder and counts down
     * the releases that AudioOutput has pending.
     */
    private final void releaseAudioTrack() {
        AudioTrack track = (AudioTrack) target;
        VerificationDialogHost holder = (VerificationDialogHost) argument;
        try {
            track.flush();
            track.release();
        } finally {
            // This runs in finally, so the holder is signalled even when flush or release throws.
            holder.signal();
            synchronized (AudioOutput.releaseLock) {
                // pendingReleases is changed only under releaseLock. Whichever task brings it to
                // zero shuts the shared executor down and nulls the field, so its thread does not
                // outlive the last pending release.
                if (--AudioOutput.pendingReleases == 0) {
                    AudioOutput.releaseExecutor.shutdown();
                    AudioOutput.releaseExecutor = null;
                }
            }
        }
    }

    /**
     * For taskType 20, completes the worker's future with a RetryResult when its constraints are
     * unmet, and otherwise sets it from the given future.
     */
    private final void completeFuture() {
        ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
        ListenableFuture future = (ListenableFuture) argument;

        // Both branches run under worker.lock, so only one of them completes the future.
        synchronized (worker.lock) {
            if (worker.areConstraintsUnmet) {
                SettableResult completer = worker.future;
                NullChecks.checkExpressionNotNull(completer, "future");
                String str = ConstraintLog.TAG;
                completer.set(new RetryResult());
            } else {
                worker.future.setFuture(future);
            }
        }
    }

    /**
     * For taskType 23, installs result as pageBuilder's delegate once and then runs the handler
     * that was waiting for it.
     */
    private final void provideResult() {
        LateProvider pageBuilder = (LateProvider) target;
        LazyValue result = (LazyValue) argument;

        // A call made after any delegate is set throws before pendingHandler is touched.
        if (pageBuilder.delegate != LateProvider.UNSET) {
            throw new IllegalStateException("provide() can be called only once.");
        }

        ActionRunnable handler;
        // Taking the handler and setting delegate happen together under pageBuilder's lock, so no
        // other holder of that lock sees one change without the other.
        synchronized (pageBuilder) {
            handler = pageBuilder.pendingHandler;
            pageBuilder.pendingHandler = null;
            pageBuilder.delegate = result;
        }
        // The handler reads the value through pageBuilder. Throws NullPointerException when no
        // handler was pending.
        handler.run();
    }

    /**
     * For taskType 24, adds result to the set. While values is null the LazyValue is queued in
     * pending without being resolved; once values exists, result.get() is called and its value is
     * added at once.
     */
    private final void addPendingResult() {
        DeferredSet pageProvider = (DeferredSet) target;
        LazyValue result = (LazyValue) argument;

        // Holding pageProvider's lock keeps the null check and the add consistent with each other.
        synchronized (pageProvider) {
            if (pageProvider.values == null) {
                pageProvider.pending.add(result);
            } else {
                pageProvider.values.add(result.get());
            }
        }
    }

    @Override
    public final void run() {
        int type = taskType;

        switch (type) {
            // The Pair is handed to the handler unchanged.
            case 0:
                ((PairHandler) target).handle((Pair) argument);
                return;

            // The icon is built on the thread that runs this task and handed over through
            // callController.iconResult.
            case 1: {
                CallController callController = (CallController) target;
                DcChat chat = (DcChat) argument;
                Icon icon = CallIcons.createIcon(callController.context, chat);
                callController.iconResult.set(icon);
                return;
            }

            // Replaces the shown attached input: the current one is hidden first, then callback is
            // shown and recorded as current.
            case 2: {
                InputAwareLayout inputAwareLayout = (InputAwareLayout) target;
                AttachedInput callback = (AttachedInput) argument;

                inputAwareLayout.hideAttachedInput(true);
                inputAwareLayout.getKeyboardHeight();
                callback.show();
                // current changes only after show() returns, so if show throws the old value
                // stays.
                inputAwareLayout.current = callback;

                return;
            }

            case 3: {
                ScaleStableImageView stableImageView = (ScaleStableImageView) target;
                BitmapDrawable drawable = (BitmapDrawable) argument;

                stableImageView.applyDrawable(drawable);
                return;
            }

            // The snapshot is created on the thread that runs this task and passed straight to the
            // listener.
            case 4: {
                SnapshotSource snapshotSource = (SnapshotSource) target;
                SnapshotListener listener = (SnapshotListener) argument;

                listener.onSnapshot(snapshotSource.createSnapshot());
                return;
            }

            // Calls onExecuted(playbackInfo, false) on every execution observer while player.lock
            // is held, so each observer runs under that lock.
            case 5: {
                WorkProcessor player = (WorkProcessor) target;
                WorkGenerationalId playbackInfo = (WorkGenerationalId) argument;

                synchronized (player.lock) {
                    ArrayList components = player.executionListeners;

                    // The size is read once, so the loop covers exactly the observers present when
                    // it starts.
                    int elementCount = components.size();
                    int element = 0;
                    while (element < elementCount) {
                        Object listener = components.get(element);
                        element++;
                        ((ExecutionObserver) listener).onExecuted(playbackInfo, false);
                    }
                }
                return;
            }

            // Passes cancellation on: if the wrapper's result future already holds a
            // CancelledState, the given future is cancelled with cancel(true); otherwise nothing
            // happens.
            case 6: {
                PlaybackException workerWrapper = (PlaybackException) target;
                ListenableFuture future = (ListenableFuture) argument;

                if (workerWrapper.resultFuture.value instanceof CancelledState) {
                    future.cancel(true);
                }
                return;
            }

            // The new size is stored on the core before event 25 is sent, so listeners that handle
            // the event already read the new size.
            case 7: {
                AllocatorFactory dispatcher = (AllocatorFactory) target;
                VideoDimensions volume = (VideoDimensions) argument;

                PlayerListenerBridge component = (PlayerListenerBridge) dispatcher.listener;
                PlayerCore core = component.player;
                core.videoSize = volume;
                core.listeners.sendEvent(25, new VideoSizeEvent(volume));
                return;
            }

            case 8:
                refreshCallStatus();
                return;

            // Asks the launcher to stop the work for this token with the argument 3; the launcher
            // must be a WorkStarter or the cast throws.
            case 9: {
                WorkTimeLimiter limiter = (WorkTimeLimiter) target;
                WorkToken token = (WorkToken) argument;
                NullChecks.checkParameterNotNull(limiter, "this$0");
                NullChecks.checkParameterNotNull(token, "$token");
                ((WorkStarter) limiter.launcher).stopWork(token, 3);

                return;
            }

            // Moves the relay to a new Surface built from surfaceTexture. The fields are updated
            // first, then every listener's player is pointed at the new surface, and only after
            // that are the old texture and surface released, so no player is still drawing into a
            // released surface.
            case 10: {
                SurfaceRelay relay = (SurfaceRelay) target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) argument;
                SurfaceTexture oldTexture = relay.surfaceTexture;
                Surface oldSurface = relay.surface;
                Surface newSurface = new Surface(surfaceTexture);
                relay.surfaceTexture = surfaceTexture;
                relay.surface = newSurface;
                // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed
                // meanwhile do not disturb the loop.
                Iterator<PlayerListenerBridge> it =
                        ((CopyOnWriteArrayList<PlayerListenerBridge>) relay.listeners).iterator();
                while (it.hasNext()) {
                    PlayerListenerBridge videoCallback = it.next();
                    videoCallback.player.setOutputSurface(newSurface);
                }
                // The old texture and surface are null on the first swap.
                if (oldTexture != null) {
                    oldTexture.release();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }
                return;
            }

            // false tells the JobService that the job should not be rescheduled.
            case 11: {
                JobInfoSchedulerService schedulerService = (JobInfoSchedulerService) target;
                JobParameters jobParameters = (JobParameters) argument;

                schedulerService.jobFinished(jobParameters, false);
                return;
            }

            case 12:
                bindContact();
                return;

            // Draws str into the bitmap emojiView.c only when str equals emojiView.s. When they
            // differ the view is only invalidated, and when str is null the bitmap is cleared
            // without invalidating the view.
            case 13: {
                CharSequence str = (CharSequence) target;
                EmojiView emojiView = (EmojiView) argument;

                Bitmap bitmap2 = emojiView.c;
                if (str != null) {
                    if (str.equals(emojiView.s)) {
                        CharSequence sequence;
                        // When EmojiPickerView.h0_3 is false, or EmojiCompat's processing returns
                        // null, the raw text is drawn unchanged.
                        if (!EmojiPickerView.h0_3
                                || (sequence = EmojiCompat.get().process(str)) == null) {
                            sequence = str;
                        }
                        boolean showIndicator = false;
                        if (emojiView.a) {
                            // The variant check needs BundledEmojiListLoader to have finished
                            // loading; until then this case throws IllegalStateException.
                            Map loadResult = BundledEmojiListLoader.emojiMap;
                            if (loadResult == null) {
                                throw new IllegalStateException(
                                        "BundledEmojiListLoader.load is not called or complete");
                            }
                            showIndicator = loadResult.containsKey(str);
                        }

                        TextPaint textPaint = emojiView.b;
                        // Clearing to colour 0 (transparent) keeps the previous emoji from showing
                        // through.
                        bitmap2.eraseColor(0);
                        Canvas canvas = new Canvas(bitmap2);
                        // Spanned text is laid out across the full canvas width with a
                        // StaticLayout, built by ApiException.a on M and above, and centered
                        // otherwise. Plain text is measured and drawn centered on one line.
                        if (sequence instanceof Spanned) {
                            Spanned spannedText = (Spanned) sequence;
                            int canvasWidth = canvas.getWidth();
                            StaticLayout layout =
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                            ? ApiException.a(spannedText, textPaint, canvasWidth)
                                            : new StaticLayout(
                                                    spannedText,
                                                    textPaint,
                                                    canvasWidth,
                                                    Layout.Alignment.ALIGN_CENTER,
                                                    1.0f,
                                                    0.0f,
                                                    /* includepad= */ false);
                            layout.draw(canvas);
                        } else {
                            float width = textPaint.measureText(sequence, 0, sequence.length());
                            // Example: on a 100-pixel canvas, text 40 pixels wide starts at x 30.
                            // A baseline of minus the font's top puts the tallest glyphs at y 0.
                            canvas.drawText(
                                    sequence,
                                    0,
                                    sequence.length(),
                                    (canvas.getWidth() - width) / 2,
                                    -textPaint.getFontMetrics().top,
                                    textPaint);
                        }
                        if (showIndicator) {
                            Drawable drawable =
                                    emojiView
                                            .getContext()
                                            .getDrawable(R.drawable.emoji_variant_indicator);
                            if (drawable != null) {
                                int x = canvas.getWidth();
                                int y = canvas.getHeight();
                                int w =
                                        emojiView
                                                .getContext()
                                                .getResources()
                                                .getDimensionPixelSize(R.dimen.emoji_variant_indicator_width);
                                int h =
                                        emojiView
                                                .getContext()
                                                .getResources()
                                                .getDimensionPixelSize(R.dimen.emoji_variant_indicator_height);
                                // Anchors the indicator at the bottom-right corner. Example: on a
                                // 100 by 100 canvas with a 20 by 10 indicator, the bounds are (80,
                                // 90, 100, 100).
                                drawable.setBounds(new Rect(x - w, y - h, x, y));
                            } else {
                                drawable = null;
                            }
                            NullChecks.checkNotNull(drawable);
                            drawable.draw(canvas);
                        }
                        // The content description is set only after the emoji was drawn.
                        emojiView.setContentDescription(str);
                    }
                    emojiView.invalidate();
                } else {
                    bitmap2.eraseColor(0);
                }
                return;
            }

            // Notifies each listener in order. currentState is read again for every listener, so a
            // change during the loop reaches later listeners with the new value.
            case 14: {
                List list = (List) target;
                ConstraintTracker connectivityTracker = (ConstraintTracker) argument;
                NullChecks.checkParameterNotNull(list, "$listenersList");
                NullChecks.checkParameterNotNull(connectivityTracker, "this$0");
                Iterator<TrackerListener> iterator = list.iterator();
                while (iterator.hasNext()) {
                    TrackerListener callback = iterator.next();
                    callback.onStateChanged(connectivityTracker.currentState);
                }
                return;
            }

            // Applies one playback update to the core. Acks count down by update.ackCount, and the
            // discontinuity and play-when-ready reasons carry across updates; the new state is
            // applied only once pendingAcks reaches zero.
            case 15: {
                PlayerCore core = (PlayerCore) target;
                PlaybackUpdate update = (PlaybackUpdate) argument;

                core.pendingAcks -= update.ackCount;
                // hasDiscontinuity stays set across updates until the update that brings
                // pendingAcks to zero clears it.
                if (update.hasDiscontinuity) {
                    core.discontinuityReason = update.discontinuityReason;
                    core.hasDiscontinuity = true;
                }
                if (update.hasPlayWhenReadyReason) {
                    core.playWhenReadyReason = update.playWhenReadyReason;
                }
                if (core.pendingAcks == 0) {
                    MediaTimeline newTimeline = update.state.timeline;
                    // Only a change from a non-empty timeline to an empty one resets maskingIndex
                    // to -1 and maskingPositionMs to 0.
                    if (!core.playbackState.timeline.isEmpty() && newTimeline.isEmpty()) {
                        core.maskingIndex = -1;
                        core.maskingPositionMs = 0;
                    }
                    if (!newTimeline.isEmpty()) {
                        List mediaPeriodQueueTimeline =
                                Arrays.asList(((ListUpdateTask) newTimeline).childTimelines);
                        // Each holder takes the child timeline at its own index, so the two counts
                        // must match, and checkState enforces this.
                        BoolChecks.checkState(mediaPeriodQueueTimeline.size() == core.holders.size());
                        for (int index = 0; index < mediaPeriodQueueTimeline.size(); index++) {
                            ((HolderSnapshot) core.holders.get(index)).timeline =
                                    (MediaTimeline) mediaPeriodQueueTimeline.get(index);
                        }
                    }
                    // -9223372036854775807L marks an unset position
                    long positionUs = -9223372036854775807L;
                    boolean positionChanged;
                    if (core.hasDiscontinuity) {
                        // A discontinuity counts as a position change only if the period changed
                        // or the new start differs from the old position. Example: same period,
                        // old position 5000000 and start 5000000 give false, and positionUs stays
                        // unset.
                        positionChanged =
                                !update.state.periodId.equals(core.playbackState.periodId)
                                        || update.state.discontinuityStartUs != core.playbackState.positionUs;
                        if (positionChanged) {
                            // An empty timeline or an ad period uses the start as it is. Otherwise
                            // the period's windowOffsetUs is looked up into the reused core.period
                            // and added; a start of 2000000 with an offset of 1000000 gives
                            // 3000000.
                            if (newTimeline.isEmpty() || update.state.periodId.isAd()) {
                                positionUs = update.state.discontinuityStartUs;
                            } else {
                                PeriodId mediaPeriodId = update.state.periodId;
                                long startUs = update.state.discontinuityStartUs;
                                Object periodUid = mediaPeriodId.uid;
                                PeriodInfo period = core.period;
                                newTimeline.getPeriod(periodUid, period);
                                positionUs = startUs + period.windowOffsetUs;
                            }
                        }
                    } else {
                        positionChanged = false;
                    }

                    // Cleared before updateState so the next batch of updates starts without a
                    // pending discontinuity.
                    core.hasDiscontinuity = false;
                    core.updateState(
                            update.state,
                            1,
                            core.playWhenReadyReason,
                            positionChanged,
                            core.discontinuityReason,
                            positionUs,
                            -1,
                            false);
                }
                return;
            }

            // Runs the task, then always lets the runner schedule its next one, so a throwing task
            // does not stall the serial queue.
            case 16: {
                SerialRunner runner = (SerialRunner) target;
                Runnable runnable = (Runnable) argument;

                // getClass() serves as a null check: a null runner throws before the task runs.
                runner.getClass();
                try {
                    runnable.run();
                } finally {
                    runner.scheduleNext();
                }
                return;
            }

            // Starts the worker only if the task's result has not been cancelled meanwhile,
            // setting future from startWork's result; otherwise future is cancelled and no work
            // starts.
            case 17: {
                WorkRunner workerTask = (WorkRunner) target;
                SettableResult future = (SettableResult) argument;

                if (!(workerTask.result.value instanceof CancelledState)) {
                    future.setFuture(workerTask.worker.startWork());
                } else {
                    future.cancel(true);
                }
                return;
            }

            case 18:
                syncInputState();
                return;

            case 19:
                releaseAudioTrack();
                return;

            case 20:
                completeFuture();
                return;

            // Acquires a session only while the manager's prepareCount is non-zero and the
            // reference has not been released; otherwise the task does nothing.
            case 21: {
                PreacquiredReference readOnlyBufferListener = (PreacquiredReference) target;
                TrackFormat timelineProvider = (TrackFormat) argument;
                SessionManager player = readOnlyBufferListener.manager;
                // After acquiring, the reference is added to preacquiredReferences; the looper's
                // getClass() call throws first if playbackLooper is null.
                if (player.prepareCount != 0 && !readOnlyBufferListener.released) {
                    Looper looper = player.playbackLooper;
                    looper.getClass();
                    readOnlyBufferListener.session =
                            player.acquireSession(
                                    looper,
                                    readOnlyBufferListener.eventDispatcher,
                                    timelineProvider,
                                    false);
                    player.preacquiredReferences.add(readOnlyBufferListener);
                }
                return;
            }

            // Shows the image at from.imagePath as the preview, or resets the preview when
            // Drawable.createFromPath cannot decode it and returns null. Then it either starts
            // another BackgroundLoader with 1 as its third argument for the selected image, or
            // stores an empty background for the chat when none is selected.
            case 22: {
                BackgroundLoader themedContext = (BackgroundLoader) target;
                Context context = (Context) argument;

                ChatBackgroundActivity from = themedContext.activity;
                Drawable createFromPath = Drawable.createFromPath(from.imagePath);
                if (createFromPath == null) {
                    from.resetPreview();
                } else {
                    from.preview.setImageDrawable(createFromPath);
                }

                if (from.selectedImage != null) {
                    new BackgroundLoader(from, context, 1).start();
                } else {
                    MailUtils.setChatBackground(from.chatContext, context, "");
                }

                return;
            }

            case 23:
                provideResult();
                return;

            case 24:
                addPendingResult();
                return;

            // Applies the saved thread priority and, if present, the saved StrictMode policy to
            // the current thread before running the wrapped task. Both stay in effect on that
            // thread after the task returns.
            case 25: {
                PriorityRunnable backgroundRunnable = (PriorityRunnable) target;
                Runnable wrappedRunnable = (Runnable) argument;

                android.os.Process.setThreadPriority(backgroundRunnable.priority);
                StrictMode.ThreadPolicy threadPolicyBackup = backgroundRunnable.threadPolicy;
                if (threadPolicyBackup != null) {
                    StrictMode.setThreadPolicy(threadPolicyBackup);
                }

                wrappedRunnable.run();
                return;
            }

            // Completes the executor future with the callable's value, or with the exception it
            // throws.
            case 26: {
                Callable callable = (Callable) target;
                BaseFuture settableFuture = (ExecutorFuture) ((TaggedAdapter) argument).target;

                try {
                    settableFuture.set(callable.call());
                } catch (Exception e) {
                    settableFuture.setException(e);
                }

                return;
            }

            // Forwards the event to the ActivityWrapper held in the adapter's target.
            case 27: {
                TaggedAdapter adapter = (TaggedAdapter) target;
                WrappedEvent event = (WrappedEvent) argument;

                ActivityWrapper wrapper = (ActivityWrapper) adapter.target;
                wrapper.deliver(event);
                return;
            }

            // Shows the QR code only while the fragment is attached to a BackupTransferActivity
            // that is not finishing and the fragment is not stopped; otherwise the bitmap is
            // dropped without a message.
            case 28: {
                BackupTransferFragment transferFragment = (BackupTransferFragment) target;
                Bitmap backupQrCode = (Bitmap) argument;

                BackupTransferActivity transferActivity =
                        (BackupTransferActivity) transferFragment.getActivity();

                if (transferActivity != null
                        && !transferActivity.isFinishing()
                        && !transferFragment.stopped) {
                    transferFragment.progressBar.setVisibility(View.GONE);
                    transferFragment.statusText.setVisibility(View.GONE);

                    transferFragment.qrPlaceholder.setVisibility(View.VISIBLE);
                    // A null bitmap leaves only the placeholder visible and shows an error message
                    // instead.
                    if (backupQrCode != null) {
                        transferFragment.qrImage.setImageBitmap(backupQrCode);
                        transferFragment.qrImage.setVisibility(View.VISIBLE);
                    } else {
                        transferActivity.showErrorMessage("Cannot render backup QR");
                    }
                }

                return;
            }

            // Fetches the backup described by providerInfo for the current account. An
            // RpcException is logged and not rethrown, so the task ends normally whether or not
            // the call succeeded.
            default: {
                BackupTransferController backupTransferController = (BackupTransferController) target;
                String providerInfo = (String) argument;

                String tag = BackupTransferController.TAG;
                backupTransferController.getClass();

                try {
                    Log.i(tag, "##### getBackup() with qr");
                    backupTransferController.rpc.getBackup(backupTransferController.dcContext.getAccountId(), providerInfo);
                    Log.i(tag, "##### getBackup() done");
                } catch (RpcException e) {
                    Log.e(tag, "getBackup() failed", e);
                }
                return;
            }
        }
    }
}
