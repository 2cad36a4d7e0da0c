/*
 * Packs four untyped arguments and a kind code so that one Runnable class can carry many unrelated
 * jobs to executors, handlers and the main thread. run() casts the first through fourth slots back
 * to the types that kind expects, so a mismatched argument fails only when run() casts it. Several
 * kinds pass their outcome on by posting another task rather than returning it. The download kind
 * posts kind 6 to install the file, and the key-file and recovery-code kinds post their results to
 * the main thread. Fields are final, so an instance can be posted more than once with the same
 * arguments.
 */
package app.playback;

import A1.W_2;
import A1.c0_2;
import A1.h0_2;

import app.data.IntDispatchTask;
import app.data.DispatchRunnable;
import app.data.DispatchTask;

import app.backup.ActivityChecks;

import app.ui.ServerApi;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.work.impl.WorkDatabase;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.thoughtcrime.securesms.AAMailEmailManageBindActivity;
import org.thoughtcrime.securesms.ApplicationPreferencesActivity;
import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.SecretKeyAutoLoginActivity;

import accounts.AccountHolder;
import app.animation.ViewUpdateListener;
import app.attachments.UriAttachment;
import app.backup.MailUtils;
import app.backup.KeyFileCrypto;
import app.quotes.QuoteModel;
import app.ui.ActivityTask;
import app.ui.BubbleAnimatorListener;
import app.ui.GameBubbleTouchListener;
import app.ui.CircularProgressView;
import app.ui.MessageSentTask;

import media.common.PlayerCommandSet;

import z1.A0_2;
import z1.D0_2;
import z1.Q0_2;
import z1.S0_2;
import z1.U0_2;
import z1.W0;
import z1.Z0_2;
import z1.b0_2;
import z1.b1_2;
import z1.e0_2;
import z1.j0_2;
import z1.l0_2;
import z1.r0_2;

/**
 * 按 kind 执行不同任务的 Runnable。
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(). Any value outside 0 to 16 falls to the default branch, which
     * forwards a command list to a listener set.
     */
    public final int kind;
    /**
     * The meaning of the four slots changes with kind, and each branch reads them in the order its
     * caller filled them.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * kind is passed last but stored first, and callers must put the four arguments in the order
     * the chosen branch casts them.
     */
    public TaskRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    // 参数 key 不会被保存。
    public TaskRunnable(z1.f0_2 session, l0_2 key, String commandId, Bundle extras, z1.w_2 controller) {
        // Fixed to 11 so that run() hands the session, command id, extras and controller to a
        // custom-command task.
        this.kind = 11;
        this.first = session;
        this.second = commandId;
        this.third = extras;
        this.fourth = controller;
    }

    /**
     * Used by kind 10. It holds the lock in manager.b and passes value to manager.j only while
     * cancelled is still false; otherwise it records in skipped that delivery did not happen.
     * Checking and delivering under one lock keeps the flag from changing in between, as long as
     * whoever sets cancelled holds the same lock.
     */
    private final void deliverUnlessCancelled() {
        J5.u_2 manager = (J5.u_2) this.first;
        AtomicBoolean cancelled = (AtomicBoolean) this.second;
        z1.f_2 value = (z1.f_2) this.third;
        AtomicBoolean skipped = (AtomicBoolean) this.fourth;
        synchronized (manager.b) {
            if (!cancelled.get()) {
                manager.j(value);
            } else {
                skipped.set(true);
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AudioTrack audioTrack = (AudioTrack) first;
                audio.AudioTrackReleaseListener listener = (audio.AudioTrackReleaseListener) second;
                Handler handler = (Handler) third;
                audio.AudioTrackConfig trackConfig = (audio.AudioTrackConfig) fourth;

                // The track is flushed, then released. The finally block runs even if either call
                // throws, so the listener notice and the counter decrement still happen.
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // The listener task is skipped when the handler's thread has already ended, so
                    // it is posted only to a live thread.
                    if (listener != null && handler.getLooper().getThread().isAlive()) {
                        handler.post(new DispatchTask(7, listener, trackConfig));
                    }

                    // The shared count is changed only under this lock. When the last pending
                    // release finishes and the count reaches 0, the executor is shut down so that
                    // no idle worker remains while no release is pending.
                    synchronized (audio.AudioSink.RELEASE_EXECUTOR_LOCK) {
                        audio.AudioSink.pendingReleaseCount -= 1;
                        if (audio.AudioSink.pendingReleaseCount == 0) {
                            audio.AudioSink.releaseExecutor.shutdown();
                            audio.AudioSink.releaseExecutor = null;
                        }
                    }
                }
                return;
            case 1:
                Long[] ids = (Long[]) this.first;
                Activity activity = (Activity) this.second;
                ArrayList entries = (ArrayList) this.third;
                String text = (String) fourth;
                // The same entries and text are sent once per id, with each id narrowed to int. An
                // empty id array sends nothing.
                int length = ids.length;
                for (int i = 0; i < length; i++) {
                    MailUtils.sendMediaMessages(activity, ids[i].intValue(), entries, text);
                }
                return;
            case 2:
                GameBubbleTouchListener touchListener = (GameBubbleTouchListener) this.first;
                CircularProgressView progressView = (CircularProgressView) this.second;
                FrameLayout frameLayout = (FrameLayout) this.third;
                Activity hostActivity = (Activity) this.fourth;
                // Shows the progress view and runs a 2800 ms linear animation from 0 to 1. The
                // update listener drives the view with each value. The animator listener receives
                // the frame layout and the activity. Any animator the touch listener held before
                // is replaced.
                progressView.setVisibility(View.VISIBLE);
                touchListener.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                touchListener.animator.setDuration(2800L);
                touchListener.animator.setInterpolator(new LinearInterpolator());
                touchListener.animator.addUpdateListener(new ViewUpdateListener(progressView, 1));
                touchListener.animator.addListener(new BubbleAnimatorListener(touchListener, frameLayout, hostActivity));
                touchListener.animator.start();
                return;
            case 3:
                // 启动 SecretKeyAutoLoginActivity 进行自动登录。
                Context ctx = (Context) this.first;
                String pwd = (String) this.second;
                String addr = (String) this.third;
                String secretKey = (String) fourth;
                Intent autoLoginIntent = new Intent(ctx, SecretKeyAutoLoginActivity.class);
                autoLoginIntent.putExtra("extra_login_password", pwd);
                autoLoginIntent.putExtra("extra_auto_login", true);
                // NEW_TASK is needed because ctx may not be an Activity, and starting an activity
                // from a non-activity context without this flag can throw.
                autoLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                autoLoginIntent.putExtra("extra_login_address", addr);
                autoLoginIntent.putExtra("extra_login_secret_key", secretKey);
                ctx.startActivity(autoLoginIntent);
                return;
            case 4:
                AAMailEmailManageBindActivity emailManageBindActivity = (AAMailEmailManageBindActivity) this.first;
                String email = (String) this.second;
                String code = (String) this.third;
                String extra = (String) fourth;
                Object result = null;
                String error = null;
                // The server call runs on the current thread. On failure, result stays null and
                // error holds the exception message, which may itself be null; on success, error
                // stays null.
                try {
                    result = ServerApi.verifyRecoveryCode(email, code, extra);
                } catch (Exception e) {
                    error = e.getMessage();
                }
                // The outcome goes to the activity on the main thread through DispatchRunnable
                // kind 9.
                ActivityChecks.runOnMain(new DispatchRunnable(emailManageBindActivity, result, error, 9));
                return;
            case 5:
                // 下载更新 APK 并回报进度。
                androidx.fragment.app.FragmentActivity updateActivity = (androidx.fragment.app.FragmentActivity) this.first;
                String apkUrl = (String) this.second;
                Handler uiHandler = (Handler) this.third;
                ProgressDialog dialog = (ProgressDialog) fourth;
                HttpURLConnection httpURLConnection = null;
                try {
                    // Falls back to the internal cache when getExternalCacheDir() returns null.
                    // mkdirs creates the update folder if it is missing.
                    File cacheDir = updateActivity.getExternalCacheDir() != null ? updateActivity.getExternalCacheDir() : updateActivity.getCacheDir();
                    File update = new File(cacheDir, "update");
                    update.mkdirs();
                    File apk = new File(update, "aamail.apk");
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    httpURLConnection = conn;
                    conn.setInstanceFollowRedirects(true);
                    httpURLConnection.setConnectTimeout(20000);
                    httpURLConnection.setReadTimeout(30000);
                    // Any reply other than 200 is treated as failure by throwing, which lands in
                    // the outer catch and posts the failure task.
                    if (httpURLConnection.getResponseCode() != 200) {
                        throw new Exception("http " + httpURLConnection.getResponseCode());
                    }
                    // getContentLength() returns -1 when the server sends no length. total is then
                    // not positive, so no progress is posted at all.
                    long total = httpURLConnection.getContentLength();
                    InputStream is = httpURLConnection.getInputStream();
                    FileOutputStream fos = new FileOutputStream(apk);
                    try {
                        byte[] buffer = new byte[16384];
                        long downloaded = 0;
                        int lastPct = -1;
                        while (true) {
                            int read = is.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fos.write(buffer, 0, read);
                            downloaded += read;
                            if (total > 0) {
                                // For total 1000 and downloaded 350, pct is 35. Only changes are
                                // posted, so the UI gets at most one update per percent value
                                // however many reads occur.
                                int pct = (int) (downloaded * 100 / total);
                                if (pct != lastPct) {
                                    lastPct = pct;
                                    uiHandler.post(new IntDispatchTask(pct, 5, dialog));
                                }
                            }
                        }
                        // The streams are closed and nulled before the install task is posted, so
                        // the file is complete when kind 6 opens it and the finally block skips
                        // them.
                        fos.close();
                        fos = null;
                        is.close();
                        is = null;
                        uiHandler.post(new TaskRunnable(dialog, updateActivity, apk, apkUrl, 6));
                    } finally {
                        // Reached with non-null streams only after an exception. Close errors are
                        // swallowed so that the original failure still reaches the outer catch.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Throwable th) {
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Throwable th2) {
                            }
                        }
                    }
                } catch (Exception e2) {
                    // Every failure, a non-200 reply included, posts DispatchRunnable kind 10 with
                    // the dialog, activity and URL to the UI handler.
                    uiHandler.post(new DispatchRunnable(dialog, updateActivity, apkUrl, 10));
                } finally {
                    // Runs on success and on failure. The connection is null only if building the
                    // URL or opening the connection threw.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                return;
            case 6:
                // 安装下载好的 APK，失败时改为打开下载地址。
                Dialog progressDialog = (ProgressDialog) this.first;
                androidx.fragment.app.FragmentActivity installActivity = (androidx.fragment.app.FragmentActivity) this.second;
                File apkFile = (File) this.third;
                String fallbackUrl = (String) fourth;
                // A dismiss failure is swallowed so that installation is still attempted.
                try {

                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
                try {

                    // The authority is the package name plus ".fileprovider". If it does not match
                    // a configured FileProvider, getUriForFile throws and the fallback below runs.
                    Uri uri = FileProvider.getUriForFile(installActivity, installActivity.getPackageName() + ".fileprovider", apkFile);
                    Intent install = new Intent("android.intent.action.VIEW");
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    // Read permission lets the receiving app open the content URI, and NEW_TASK
                    // lets the start work from this context.
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installActivity.startActivity(install);
                } catch (Exception ignored) {
                    // If installing fails, the download URL is opened in a viewer instead. If that
                    // also fails, nothing more happens.
                    try {
                        installActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(fallbackUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception ignored2) {
                    }
                }
                return;
            case 7:
                ApplicationPreferencesActivity.PreferencesFragment fragment = (ApplicationPreferencesActivity.PreferencesFragment) this.first;
                Context context = (Context) this.second;
                Uri targetUri = (Uri) this.third;
                String content = (String) fourth;
                // ok becomes true only after the encrypted bytes are written. Any exception,
                // including the one thrown for a null stream, sets it back to false before the
                // result is posted.
                boolean ok = false;
                try {
                    // Mode "wt" truncates the target, so a shorter file leaves no old bytes at its
                    // end.
                    OutputStream outputStream = context.getContentResolver().openOutputStream(targetUri, "wt");

                    try {
                        if (outputStream != null) {
                            // Only the output of encryptKeyFile is written, not the plain content.
                            byte[] cipher = KeyFileCrypto.encryptKeyFile(content);
                            outputStream.write(cipher);
                            ok = true;
                            outputStream.close();
                        } else {
                            throw new IOException("no stream");
                        }
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable th3) {
                            }
                        }
                    }
                } catch (Exception exp) {
                    ok = false;
                }
                // The outcome goes to the fragment on the main thread through ResultRunnable kind
                // 2.
                ActivityChecks.runOnMain(new ResultRunnable(2, fragment, ok));
                return;
            case 8:
                ConversationActivity conversationActivity = (ConversationActivity) this.first;
                Uri fileUri = (Uri) this.second;
                String mimeType = (String) this.third;
                java.util.Optional optional = (java.util.Optional) fourth;
                // The URI is first resolved to a local path. A null or empty path stops the send
                // and runs ActivityTask kind 11 on the main thread instead.
                String copy = new UriAttachment(fileUri, null, mimeType, 0L, 0, 0, null, null, false).resolvePath(conversationActivity);
                if (TextUtils.isEmpty(copy)) {
                    ActivityChecks.runOnMain(new ActivityTask(conversationActivity, 11));
                } else {
                    DcContext dcContext = AccountHolder.getContext(conversationActivity.context);
                    DcMsg msg;
                    // The message type follows the MIME type, checked in order: GIF or other
                    // image, then video, then audio, and anything else is sent as a file. Only
                    // images get width and height, taken from getMediaDimensions.
                    if (MailUtils.isImageMime(mimeType)) {
                        msg = new DcMsg(dcContext, MailUtils.isGifMime(mimeType) ? DcMsg.DC_MSG_GIF : DcMsg.DC_MSG_IMAGE);
                        Pair dim = MailUtils.getMediaDimensions(conversationActivity, fileUri, mimeType);
                        msg.setDimension((Integer) dim.first, (Integer) dim.second);
                    } else if (MailUtils.isVideoMime(mimeType)) {
                        msg = new DcMsg(dcContext, DcMsg.DC_MSG_VIDEO);
                    } else if (MailUtils.isAudioMime(mimeType)) {
                        msg = new DcMsg(dcContext, DcMsg.DC_MSG_AUDIO);
                    } else {
                        msg = new DcMsg(dcContext, DcMsg.DC_MSG_FILE);
                    }
                    // A present quote attaches its quoted message; an empty Optional sends without
                    // one.
                    if (optional.isPresent()) {
                        msg.setQuote(((QuoteModel) optional.get()).quotedMessage);
                    }
                    msg.setFileAndDeduplicate(copy, null, null);
                    // sendMsg returns the new message id, which goes with the context to
                    // MessageSentTask on the main thread.
                    int msgId = dcContext.sendMsg(conversationActivity.chatId, msg);
                    ActivityChecks.runOnMain(new MessageSentTask(conversationActivity, msgId, dcContext));
                }
                return;
            case 9:
                List<androidx.work.impl.Scheduler> list = (List<androidx.work.impl.Scheduler>) this.first;
                androidx.work.impl.model.WorkGenerationalId workId = (androidx.work.impl.model.WorkGenerationalId) this.second;
                androidx.work.Configuration config = (androidx.work.Configuration) this.third;
                WorkDatabase workDatabase = (WorkDatabase) fourth;
                // Each scheduler cancels the work id first, and then Schedulers.schedule runs over
                // the same list with the configuration and database.
                for (androidx.work.impl.Scheduler task : list) {
                    task.cancel(workId.workSpecId);
                }
                androidx.work.impl.Schedulers.schedule(config, workDatabase, list);
                return;
            case 10:
                deliverUnlessCancelled();
                return;
            case 11:
                z1.f0_2 notificationSession = (z1.f0_2) this.first;
                String commandId = (String) this.second;
                Bundle bundle = (Bundle) this.third;
                z1.w_2 controllerHandle = (z1.w_2) fourth;
                // The command is not run here. It is wrapped in a new task and handed to the
                // executor held in notificationSession.X.
                notificationSession.X.execute(new media.common.util.CustomCommandTask(notificationSession, controllerHandle, commandId, bundle));
                return;
            case 12:
                z1.f0_2 notificationSession2 = (z1.f0_2) this.first;
                util.concurrent.AbstractFuture futures = (z1.x_2) this.second;
                e0_2 pendingCall = (e0_2) this.third;
                l0_2 entryKey = (l0_2) fourth;
                try {
                    // A zero timeout means get succeeds only if the future is already done.
                    // Otherwise TimeoutException leads to the catch, which hands entryKey to
                    // notificationSession2.a.i instead of passing the call on.
                    z1.w_2 controller = (z1.w_2) futures.get(0L, TimeUnit.MILLISECONDS);

                    if (notificationSession2.c(entryKey)) {
                        pendingCall.a.h(pendingCall.b, false);
                    }

                    controller.u0(pendingCall);
                } catch (CancellationException | ExecutionException | InterruptedException | TimeoutException exp) {
                    notificationSession2.a.i(entryKey);
                }
                return;
            case 13:
                a2.d_2 legacyHolder = (a2.d_2) this.first;
                AtomicInteger atomicInteger = (AtomicInteger) this.second;
                ArrayList<media.common.MediaItem> mediaItems = (ArrayList<media.common.MediaItem>) this.third;
                ArrayList<util.concurrent.ListenableFuture> bitmapFutures = (ArrayList<util.concurrent.ListenableFuture>) fourth;
                // Each call raises the shared counter, and only the call that brings it to the
                // item count builds the queue. With 3 items, the calls see 1, 2 and 3, and only
                // the third proceeds.
                if (atomicInteger.incrementAndGet() == mediaItems.size()) {
                    ArrayList<h0_2> queueItems = new ArrayList<>();
                    for (int i2 = 0; i2 < bitmapFutures.size(); i2++) {
                        util.concurrent.ListenableFuture future = bitmapFutures.get(i2);
                        Bitmap bitmap = null;
                        // A null future, or a cancelled or failed one, leaves bitmap null, so that
                        // item's metadata is built without an image. Failures are logged and not
                        // rethrown.
                        if (future != null) {
                            try {
                                bitmap = (Bitmap) app.ui.FutureUtils.getDone(future);
                            } catch (CancellationException | ExecutionException exp) {
                                media.common.util.Logger.e("MediaSessionLegacyStub", "Failed to get bitmap", exp);
                            }
                        }
                        W_2 metadata = z1.q_2.g(mediaItems.get(i2), bitmap);
                        // The queue item id is the list index, counting up from 0.
                        long queueItemId = i2 == -1 ? -1 : i2;
                        queueItems.add(new h0_2(null, metadata, queueItemId));
                    }
                    // The finished list, in media-item order, is passed with the k field of the
                    // holder's X.
                    A0_2.D(((A0_2) legacyHolder.X).k, queueItems);
                }
                return;
            case 14:
                D0_2 controllerImpl = (D0_2) this.first;
                AtomicReference reference = (AtomicReference) this.second;
                j0_2 controllerInfo = (j0_2) this.third;
                media.common.util.ConditionVariable condition = (media.common.util.ConditionVariable) fourth;
                // The result is stored before the condition opens, so a thread waiting on the
                // condition finds the value set once it is released.
                reference.set(controllerImpl.d0.m(controllerInfo));
                condition.open();
                return;
            case 15:
                // 处理控制器的连接请求；未成功回复时断开该控制器。
                U0_2 stub = (U0_2) this.first;
                j0_2 requester = (j0_2) this.second;
                r0_2 sessionImpl = (r0_2) this.third;
                z1.k_2 caller = (z1.k_2) fourth;
                J5.u_2 manager = stub.d;

                // accepted stays false on every early return and on RemoteException, so in those
                // cases the finally block calls W0.g with the caller.
                boolean accepted = false;
                try {
                    // The requester is removed from e before any check, so it leaves e even when
                    // the request is rejected or fails.
                    stub.e.remove(requester);
                    // j() is checked here and again after the connection state is built, so no
                    // reply is sent if it turns true in between.
                    if (sessionImpl.j()) {
                        return;
                    }
                    Q0_2 callback = (Q0_2) requester.d;
                    media.common.util.Assertions.checkNotNull(callback);
                    IBinder binder = callback.a.asBinder();
                    z1.h0_2 connectionResult = sessionImpl.m(requester);
                    // A repeated request only logs a warning; b is still called for the same
                    // requester.
                    if (manager.B(requester)) {
                        media.common.util.Logger.w("MediaSessionStub", "Controller " + requester + " has sent connection request multiple times");
                    }

                    manager.b(binder, requester, connectionResult.a, connectionResult.b);
                    media.session.SequenceCounter sequencer = manager.w(requester);
                    // A null from w ends the request without a reply, so the caller is dropped in
                    // the finally block.
                    if (sequencer == null) {
                        media.common.util.Logger.w("MediaSessionStub", "Ignoring connection request from unknown controller info");
                        return;
                    }

                    b1_2 playerWrapper = sessionImpl.t;
                    Z0_2 sessionCommands = sessionImpl.s;
                    PlayerCommandSet playerCommands = connectionResult.b;
                    Z0_2 availableCommands = stub.o0(sessionCommands);

                    MediaSession.Token token = ((c0_2) sessionImpl.h.k.b).c.b;
                    // Session defaults are combined with per-connection values: c and d of the
                    // connection result replace B and C only when they are not null.
                    z1.i_2 state = new z1.i_2(1008000300, 5, stub,
                            sessionImpl.u,
                            connectionResult.c != null ? connectionResult.c : sessionImpl.B,
                            connectionResult.d != null ? connectionResult.d : sessionImpl.C,
                            sessionImpl.r, connectionResult.a, playerCommands,
                            playerWrapper.h_4(), sessionImpl.j.a.getExtras(),
                            sessionImpl.D, availableCommands, token);

                    if (sessionImpl.j()) {
                        return;
                    }
                    try {
                        // The sequence number comes from the requester's counter and goes with the
                        // reply through t.
                        int sequence = sequencer.next();
                        Bundle connectionBundle;
                        // A b0_2 caller receives the state wrapped in a binder under key i_2.B.
                        // Other callers get the bundle that state.b builds from requester.c.
                        if (caller instanceof b0_2) {
                            connectionBundle = new Bundle();
                            connectionBundle.putBinder(z1.i_2.B, new z1.h_2(state));
                        } else {
                            connectionBundle = state.b(requester.c);
                        }

                        caller.t(sequence, connectionBundle);
                        accepted = true;
                    } catch (RemoteException ignored) {
                    }

                    if (accepted && (!sessionImpl.A || !r0_2.k(requester))) {
                        sessionImpl.e.getClass();
                    }
                } finally {
                    if (!accepted) {
                        W0.g(caller);
                    }
                }
                return;
            case 16:
                r0_2 sessionImpl2 = (r0_2) this.first;
                util.concurrent.AbstractFuture resultFuture = (util.concurrent.SettableFuture) this.second;
                media.common.util.Consumer consumer = (media.common.util.Consumer) this.third;
                util.concurrent.ListenableFuture pendingFuture = (util.concurrent.ListenableFuture) fourth;
                // resultFuture completes with null when j() is true, in which case the consumer is
                // skipped, and also after the consumer returns normally. Any Throwable from the
                // consumer completes it through l with that failure.
                if (sessionImpl2.j()) {
                    resultFuture.k(null);
                } else {
                    try {
                        consumer.accept(pendingFuture);
                        resultFuture.k(null);
                    } catch (Throwable failure) {
                        resultFuture.l(failure);
                    }
                }

                return;
            default:
                r0_2 sessionImpl3 = (r0_2) this.first;
                S0_2 listenerSet = (S0_2) this.second;
                j0_2 targetController = (j0_2) this.third;
                List commandList = (List) fourth;
                // Used for every kind not matched above. Nothing runs when j() is true; otherwise
                // the listener set receives the session's t, the target controller and the
                // commands.
                if (!sessionImpl3.j()) {
                    listenerSet.a(sessionImpl3.t, targetController, commandList);
                    return;
                }
                return;
        }
    }
}
