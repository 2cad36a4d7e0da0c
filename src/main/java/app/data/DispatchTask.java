package app.data;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.accounts.LoginKeys;
import app.processing.EventDispatcher;
import app.processing.ListenerDispatcher;
import app.tasks.Assertions;
import app.tasks.Util;
import app.tasks.ValueConsumer;
import app.messaging.dispatch.EventTime;
import app.messaging.dispatch.MetricsReporter;
import app.messaging.dispatch.PlayerEventListener;
import app.messaging.dispatch.SimpleEvent;
import app.events.ListenerEvent;
import app.playback.HandlerTask;
import app.playback.MediaRenderer;
import app.playback.SinkEvent;
import app.drm.PreacquiredSession;
import app.drm.SessionManager;
import androidx.core.content.res.ResourcesCompat.FontCallback;
import app.loading.LoadingPeriod;
import app.extractor.FixedSeekInfo;
import app.extractor.SeekInfo;
import app.push.IntentHandler;
import app.push.ValueSupplier;
import app.async.TaskCompletion;
import app.calls.webrtc.CreateSdpObserver;
import app.calls.webrtc.SetSdpObserver;
import app.calls.webrtc.RemoteTrackHolder;
import app.location.LocationTransport;
import app.location.LocationUpdates;
import app.effects.AllocatorFactory;
import app.video.FrameProcessor;
import app.backup.ActivityChecks;
import app.backup.RelayTaskRunner;
import app.backup.SavedTransports;
import app.backup.MailUtils;
import app.ui.AccountServerResult;
import app.ui.ServerApi;
import app.ui.UiRunnable;
import app.dispatch.ActionDispatcher;
import accounts.AccountHolder;
import app.results.RecoveryResult;
import app.media.MediaTimeline;
import app.media.Format;
import app.media.TimelinePeriod;
import app.media.VideoSize;
import app.source.MediaPeriodId;
import app.source.SourceController;
import app.updates.SourceUpdate;

import chat.delta.rpc.Rpc;
import chat.delta.rpc.types.EnteredLoginParam;

import com.b44t.messenger.DcContext;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.thoughtcrime.securesms.AAMailDebugTestReceiver;
import org.thoughtcrime.securesms.AAMailDeleteAccountActivity;
import org.thoughtcrime.securesms.AAMailEmailManageBindActivity;
import org.thoughtcrime.securesms.ApplicationContext;
import org.thoughtcrime.securesms.SecretKeyAutoLoginActivity;
import org.thoughtcrime.securesms.notifications.FcmReceiveService;
import org.webrtc.PeerConnection;

/**
 * A Runnable holding a target (queueRef) and an argument (activity). The type selects a case, and
 * that case casts both fields to what it expects. A mismatched pair fails with ClassCastException
 * when the task runs. Any type not listed runs the default case.
 */
public final class DispatchTask implements Runnable {
    public final int type;
    public final Object queueRef;
    public final Object activity;

    public DispatchTask(int n, Object listener, Object task) {
        this.type = n;
        this.queueRef = listener;
        this.activity = task;
    }

    /**
     * Used by type 25. Unlike type 6, it passes the payload itself inside the event.
     */
    private final void sendListenerEvent() {
        ListenerDispatcher obj = (ListenerDispatcher) this.queueRef;
        EventPayload payload = (EventPayload) this.activity;
        // entering and leaving the monitor makes earlier writes to the payload visible
        synchronized (payload) {
        }
        PlayerListener c = (PlayerListener) obj.listener;
        String info = Util.info;
        PlayerEventListener listener = c.player.analyticsCollector;
        EventTime eventTime = listener.generateEventTime((MediaPeriodId) listener.periodQueue.readingPeriod);
        listener.sendEvent(eventTime, 1020, new ListenerEvent(eventTime, payload));
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                PlayerImpl player = (PlayerImpl) this.queueRef;
                PlaybackInfoUpdate update = (PlaybackInfoUpdate) this.activity;
                // The acknowledged operations are subtracted first. The rest runs only when the
                // count reaches zero, so only the last of several queued updates is applied.
                int pending = player.pendingOperationAcks -= update.operationAcks;
                // A discontinuity from any of those updates is kept until the count reaches zero,
                // and the latest reason wins.
                if (update.hasDiscontinuity) {
                    player.pendingDiscontinuityReason = update.discontinuityReason;
                    player.pendingDiscontinuity = true;
                }
                if (pending == 0) {
                    MediaTimeline timeline = ((PlaybackInfo) update.playbackInfo).timeline;
                    // A change from a non-empty timeline to an empty one drops the masked window
                    // index and position.
                    if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        player.maskingWindowIndex = -1;
                        player.maskingWindowPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        List list = Arrays.asList(((PlaylistTimeline) timeline).timelines);
                        // Child timelines map to source holders by index, so the two counts must
                        // match.
                        Assertions.checkState(list.size() == player.mediaSourceHolders.size());
                        for (int i = 0; i < list.size(); i++) {
                            ((SourceHolder) player.mediaSourceHolders.get(i)).timeline = (MediaTimeline) list.get(i);
                        }
                    }
                    // -9223372036854775807L is Long.MIN_VALUE + 1. It is passed on whenever no
                    // position is reported.
                    long positionUs = -9223372036854775807L;
                    boolean positionDiscontinuity = true;
                    if (player.pendingDiscontinuity) {
                        // There is no position discontinuity when the new info starts at the same
                        // period and position the player already has.
                        if (((PlaybackInfo) update.playbackInfo).periodId.equals(player.playbackInfo.periodId)
                                && ((PlaybackInfo) update.playbackInfo).startPositionUs == player.playbackInfo.positionUs) {
                            positionDiscontinuity = false;
                        }
                        if (positionDiscontinuity) {
                            // For a non-ad period, the window offset is added. For example, a
                            // start of 2,000,000 with an offset of 500,000 gives 2,500,000. Ads
                            // and empty timelines use startPositionUs unchanged.
                            if (!timeline.isEmpty() && !((PlaybackInfo) update.playbackInfo).periodId.isAd()) {
                                PlaybackInfo info = (PlaybackInfo) update.playbackInfo;
                                MediaPeriodId periodId = info.periodId;
                                long startPositionUs = info.startPositionUs;
                                Object periodUid = periodId.periodUid;
                                TimelinePeriod period = player.period;
                                timeline.getPeriodByUid(periodUid, period);
                                positionUs = startPositionUs + period.positionInWindowUs;
                            } else {
                                positionUs = ((PlaybackInfo) update.playbackInfo).startPositionUs;
                            }
                        }
                    } else {
                        positionUs = -9223372036854775807L;
                        positionDiscontinuity = false;
                    }
                    // The flag is cleared before reporting, so the next batch starts without it.
                    player.pendingDiscontinuity = false;
                    player.updatePlaybackInfo((PlaybackInfo) update.playbackInfo, 1, positionDiscontinuity,
                            player.pendingDiscontinuityReason, positionUs, -1, false);
                }
                return;
            }
            case 1: {
                // Types 1 to 5 each forward one metrics event to the same playback session. They
                // differ only in the event class.
                MetricsReporter reporter = (MetricsReporter) this.queueRef;
                reporter.playbackSession.reportTrackChangeEvent((TrackChangeEvent) this.activity);
                return;
            }
            case 2: {
                MetricsReporter reporter = (MetricsReporter) this.queueRef;
                reporter.playbackSession.reportNetworkEvent((NetworkEvent) this.activity);
                return;
            }
            case 3: {
                MetricsReporter reporter = (MetricsReporter) this.queueRef;
                reporter.playbackSession.reportPlaybackErrorEvent((PlaybackErrorEvent) this.activity);
                return;
            }
            case 4:
                ((MetricsReporter) this.queueRef).playbackSession.reportPlaybackMetrics((PlaybackMetrics) this.activity);
                return;
            case 5: {
                MetricsReporter reporter = (MetricsReporter) this.queueRef;
                reporter.playbackSession.reportPlaybackStateEvent((PlaybackStateEvent) this.activity);
                return;
            }
            case 6: {
                EventDispatcher dispatcher = (EventDispatcher) this.queueRef;
                // entering and leaving the monitor makes earlier writes to the payload visible
                synchronized ((EventPayload) this.activity) {
                }
                PlayerListener c = (PlayerListener) dispatcher.listener;
                String info = Util.info;
                PlayerEventListener listener = c.player.analyticsCollector;
                // Only a SimpleEvent(0) is sent, and the payload is not included.
                listener.sendEvent(listener.generateEventTime((MediaPeriodId) listener.periodQueue.readingPeriod), 1013,
                        new SimpleEvent(0));
                return;
            }
            case 7: {
                ActionDispatcher dispatcher = (ActionDispatcher) this.queueRef;
                SinkEvent event = (SinkEvent) this.activity;
                EventDispatcher eventDispatcher = ((MediaRenderer) dispatcher.target).eventDispatcher;
                Handler handler = (Handler) eventDispatcher.handler;
                // With no handler, the sink event is dropped instead of posted.
                if (handler != null) {
                    handler.post(new HandlerTask(9, eventDispatcher, event));
                }
                return;
            }
            case 8: {
                PreacquiredSession session = (PreacquiredSession) this.queueRef;
                Format format = (Format) this.activity;
                SessionManager manager = session.manager;
                // The session is acquired only while the manager is prepared and the session has
                // not been released. Otherwise the format is ignored.
                if (manager.prepareCount != 0 && !session.released) {
                    Looper looper = manager.playbackLooper;
                    // getClass() throws NullPointerException for a null looper before any
                    // acquisition starts.
                    looper.getClass();
                    session.session = manager.acquireSession(looper, session.eventDispatcher, format, false);
                    manager.preacquiredSessions.add(session);
                }
                return;
            }
            case 9:
                ((ValueConsumer) this.queueRef).accept(this.activity);
                return;
            case 10:
                ((SourceController) this.queueRef).onUpdate((SourceUpdate) this.activity);
                return;
            case 11: {
                FontCallback callback = (FontCallback) this.queueRef;
                callback.onFontRetrieved((Typeface) this.activity);
                return;
            }
            case 12: {
                LoadingPeriod period = (LoadingPeriod) this.queueRef;
                SeekInfo seekInfo = (SeekInfo) this.activity;
                // When headers exist, a fixed seek info with the Long.MIN_VALUE + 1 duration
                // replaces the given one. durationUs and seekability still come from the original.
                period.seekInfo = period.headers == null ? seekInfo : new FixedSeekInfo(-9223372036854775807L);
                period.durationUs = seekInfo.getDurationUs();
                boolean live = false;
                // The period counts as live when its length is unknown and the duration is
                // Long.MIN_VALUE + 1. dataType is then 7, and otherwise 1.
                if (!period.lengthKnown && seekInfo.getDurationUs() == -9223372036854775807L) {
                    live = true;
                }
                period.live = live;
                period.dataType = !live ? 1 : 7;
                period.listener.onSourceInfoRefreshed(period.durationUs, seekInfo.isSeekable(), period.live);
                // Only the first seek info finishes preparation. Later ones only refresh the
                // source info.
                if (!period.prepared) {
                    period.finishPrepare();
                }
                return;
            }
            case 13: {
                IntentHandler handler = (IntentHandler) this.queueRef;
                handler.handle((Intent) this.activity);
                return;
            }
            case 14: {
                FirebaseMessaging messaging = (FirebaseMessaging) this.queueRef;
                TaskCompletion completion = (TaskCompletion) this.activity;
                ActionDispatcher dispatcher = FirebaseMessaging.store;
                // Types 14 and 15 both route a thrown exception into the task instead of letting
                // it escape run().
                try {
                    completion.setResult(messaging.blockingGetToken());
                    return;
                } catch (Exception e2) {
                    completion.task.setException(e2);
                    return;
                }
            }
            case 15: {
                ValueSupplier supplier = (ValueSupplier) this.queueRef;
                TaskCompletion completion = (TaskCompletion) this.activity;
                try {
                    completion.setResult(supplier.get());
                    return;
                } catch (Exception e3) {
                    completion.task.setException(e3);
                    return;
                }
            }
            case 16: {
                CreateSdpObserver observer = (CreateSdpObserver) this.queueRef;
                String message = (String) this.activity;
                // Types 16 to 19 report SDP failures with a fixed prefix. Types 17 and 18 share
                // their text but come from different observer classes.
                observer.session.callService.onCallFailed("Failed to create offer: " + message);
                return;
            }
            case 17: {
                CreateSdpObserver observer = (CreateSdpObserver) this.queueRef;
                String message = (String) this.activity;
                observer.session.callService.onCallFailed("Failed to set remote description: " + message);
                return;
            }
            case 18: {
                SetSdpObserver observer = (SetSdpObserver) this.queueRef;
                String message = (String) this.activity;
                observer.session.callService.onCallFailed("Failed to set remote description: " + message);
                return;
            }
            case 19: {
                CreateSdpObserver observer = (CreateSdpObserver) this.queueRef;
                String message = (String) this.activity;
                observer.session.callService.onCallFailed("Failed to create answer: " + message);
                return;
            }
            case 20: {
                RemoteTrackHolder holder = (RemoteTrackHolder) this.queueRef;
                PeerConnection.PeerConnectionState peerConnectionState = (PeerConnection.PeerConnectionState) this.activity;
                holder.session.callService.onConnectionStateChanged(peerConnectionState);
                return;
            }
            case 21: {
                LocationTransport transport = (LocationTransport) this.queueRef;
                List list = (List) this.activity;
                LocationUpdates updates = transport.callback;
                // Location updates are dropped when no callback is set. Type 21 passes a list and
                // type 22 a single Location.
                if (updates != null) {
                    updates.listener.onLocationChanged(list);
                }
                return;
            }
            case 22: {
                LocationTransport transport = (LocationTransport) this.queueRef;
                Location location = (Location) this.activity;
                LocationUpdates updates = transport.callback;
                if (updates != null) {
                    updates.listener.onLocationChanged(location);
                }
                return;
            }
            case 23:
                ((FrameProcessor) ((AllocatorFactory) this.queueRef).owner).listener.onVideoSizeChanged((VideoSize) this.activity);
                return;
            case 24: {
                ListenerDispatcher dispatcher = (ListenerDispatcher) this.queueRef;
                VideoSize videoSize = (VideoSize) this.activity;
                PlayerListener playerListener = (PlayerListener) dispatcher.listener;
                String info = Util.info;
                PlayerImpl player = playerListener.player;
                // The size is stored before listeners are notified, so they read the new value.
                player.videoSize = videoSize;
                player.listeners.sendEvent(25, new VideoSizeChangedEvent(videoSize));
                return;
            }
            case 25:
                sendListenerEvent();
                return;
            case 26: {
                Context context = (Context) this.queueRef;
                JSONObject jSONObject = (JSONObject) this.activity;
                int mode = AAMailDebugTestReceiver.MODE;
                Intent intent = new Intent(context, (Class<?>) SecretKeyAutoLoginActivity.class);
                intent.putExtra("extra_login_password", jSONObject.optString("pw"));
                intent.putExtra("extra_auto_login", true);
                // FLAG_ACTIVITY_NEW_TASK is required when the context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra_login_address", jSONObject.optString("addr"));
                intent.putExtra("extra_login_secret_key", jSONObject.optString("key"));
                context.startActivity(intent);
                return;
            }
            case 27: {
                AAMailDeleteAccountActivity deleteActivity = (AAMailDeleteAccountActivity) this.queueRef;
                String address = (String) this.activity;
                int mode = AAMailDeleteAccountActivity.MODE;
                // The message starts as a default failure text. Success sets it to null, and a
                // non-empty server message or exception message replaces it.
                String string = "发送失败";
                String data = null;
                try {
                    AccountServerResult result = ServerApi.requestAccountDeletion(address);
                    if (result.success) {
                        string = null;
                        data = result.token;
                    } else if (!TextUtils.isEmpty(result.error)) {
                        string = result.error;
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        string = e.getMessage();
                    }
                }
                // Both outcomes are posted to the main thread.
                ActivityChecks.runOnMain(new MessageTask(deleteActivity, string, data, 7));
                return;
            }
            case 28: {
                AAMailEmailManageBindActivity bindActivity = (AAMailEmailManageBindActivity) this.queueRef;
                String error = (String) this.activity;
                int mode = AAMailEmailManageBindActivity.MODE;
                // Posted by the default case through runOnMain. A null argument means the change
                // succeeded.
                bindActivity.hideLoading();
                if (error != null) {
                    bindActivity.showMessage("密码已更新，本机连接刷新失败：".concat(error));
                    return;
                } else {
                    bindActivity.showMessage("修改成功");
                    bindActivity.setResult(Activity.RESULT_OK);
                    bindActivity.finish();
                    return;
                }
            }
            default: {
                // Runs for every type not listed above. It does blocking network I/O, which
                // Android refuses on the main thread.
                AAMailEmailManageBindActivity bindActivity = (AAMailEmailManageBindActivity) this.queueRef;
                JSONObject request = (JSONObject) this.activity;
                int mode = AAMailEmailManageBindActivity.MODE;
                RecoveryResult result = new RecoveryResult();
                HttpURLConnection httpURLConnection = null;
                try {
                    URL url = new URL(app.net.ServerUrls.resolve("https://api.mailprovider.example/change-email"));
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    // Connecting and reading each time out after 30 seconds.
                    httpURLConnection.setConnectTimeout(30000);
                    httpURLConnection.setReadTimeout(30000);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    byte[] bytes = request.toString().getBytes(StandardCharsets.UTF_8);
                    try (OutputStream os = httpURLConnection.getOutputStream()) {
                        os.write(bytes);
                    }
                    int responseCode = httpURLConnection.getResponseCode();
                    // Non-2xx responses are read from the error stream, so a JSON error body is
                    // still parsed.
                    InputStream inputStream = responseCode >= 200 && responseCode < 300 ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
                    String body = "";
                    // getErrorStream can return null, which leaves the body empty.
                    if (inputStream != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] bArr = new byte[4096];
                        while (true) {
                            int read = inputStream.read(bArr);
                            if (read == -1) {
                                break;
                            }
                            baos.write(bArr, 0, read);
                        }
                        inputStream.close();
                        body = baos.toString("UTF-8");
                    }
                    JSONObject json = null;
                    // A body that is not JSON leaves json null and falls through to the
                    // status-code message.
                    try {
                        json = new JSONObject(body);
                    } catch (Exception e4) {
                    }
                    // Success needs both the success flag and exactly status 200. Any other 2xx
                    // code counts as a failure.
                    if (json != null && json.optBoolean("success") && responseCode == 200) {
                        result.success = true;
                    } else if (json == null || json.optString("error").isEmpty()) {
                        result.error = "请求失败（" + responseCode + "）";
                    } else {
                        result.error = json.optString("error");
                    }
                } catch (Exception e5) {
                    result.error = "网络错误：" + e5.getLocalizedMessage();
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                // On failure the result goes to the UI and nothing local is changed.
                if (!result.success) {
                    ActivityChecks.runOnMain(new UiRunnable(0, bindActivity, result));
                    return;
                }
                Context applicationContext = bindActivity.getApplicationContext();
                String oldAddress = bindActivity.oldAddress;
                String newAddress = bindActivity.newAddress;
                String newPassword = bindActivity.newPassword;
                DcContext dcContext = AccountHolder.getContext(applicationContext);
                int accountId = dcContext.getAccountId();
                Rpc rpc = AccountHolder.getRpc(applicationContext);
                String error = null;
                // An exception here becomes the error text for type 28. Steps that finished before
                // it stay applied.
                try {
                    // IMAP and SMTP both log in with the new address and the new password.
                    EnteredLoginParam enteredLoginParam = new EnteredLoginParam();
                    enteredLoginParam.addr = newAddress;
                    enteredLoginParam.password = newPassword;
                    enteredLoginParam.imapServer = "mail.mailprovider.example";
                    enteredLoginParam.imapUser = newAddress;
                    enteredLoginParam.smtpServer = "mail.mailprovider.example";
                    enteredLoginParam.smtpUser = newAddress;
                    enteredLoginParam.smtpPassword = newPassword;
                    MailUtils.defaultImapFolder(enteredLoginParam, newAddress, "mail.mailprovider.example");
                    rpc.addOrUpdateTransport(accountId, enteredLoginParam);
                    dcContext.setConfig("addr", newAddress);
                    dcContext.setConfig("configured_addr", newAddress);
                    dcContext.setConfig("mail_pw", newPassword);
                    dcContext.setConfig("mail_user", null);
                    dcContext.setConfig("send_pw", null);
                    dcContext.setConfig("send_user", null);
                    dcContext.setConfig("configured", "1");
                    // The old transport is removed only when the address changed, compared
                    // ignoring case. A failed removal is ignored.
                    if (!oldAddress.equalsIgnoreCase(newAddress)) {
                        try {
                            rpc.deleteTransport(accountId, oldAddress);
                        } catch (Exception e6) {
                        }
                    }
                    SavedTransports.save(applicationContext, accountId, enteredLoginParam);
                    LoginKeys.move(applicationContext, oldAddress, newAddress);
                    ApplicationContext stopContext = (ApplicationContext) applicationContext.getApplicationContext();
                    ApplicationContext.checkInstance();
                    // IO is stopped and restarted after the config writes.
                    ApplicationContext.dcAccounts.stopIo();
                    ApplicationContext startContext = (ApplicationContext) applicationContext.getApplicationContext();
                    ApplicationContext.checkInstance();
                    ApplicationContext.dcAccounts.startIo();
                    try {
                        // Push registration starts in the background only when no token exists
                        // yet. Its errors never fail the address change.
                        if (FcmReceiveService.token == null) {
                            ActivityChecks.execute(new RelayTaskRunner(applicationContext, 12));
                        } else {
                            Log.i("FcmReceiveService", "FCM already registered");
                            FcmReceiveService.registered = true;
                        }
                    } catch (Throwable ignored) {
                    }
                } catch (Exception e7) {
                    error = e7.getMessage() == null ? e7.toString() : e7.getMessage();
                }
                // Type 28 is always posted, with a null error on success.
                ActivityChecks.runOnMain(new DispatchTask(28, bindActivity, error));
                return;
            }
        }
    }
}
