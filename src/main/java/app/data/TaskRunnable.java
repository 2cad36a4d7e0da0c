/*
 * Packs many unrelated deferred jobs into one Runnable. Each instance holds a target, an int value
 * and an Object payload, and run() casts them to whatever types the chosen case expects, so the
 * kind must match the objects supplied or the casts fail when the task runs. The cases cover
 * forwarding media and DRM events, sizing a bottom sheet, sending a vCard, showing announcements,
 * routing at startup, reading account size, widening a touch area, notifying listener sets,
 * starting image capture and returning a session result. The two constructors differ only in
 * parameter order.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import chat.delta.rpc.Rpc;
import chat.delta.rpc.RpcException;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import accounts.AccountHolder;
import app.attachments.Navigator;
import app.backup.ActivityChecks;
import app.backup.RouteLaunchTask;
import app.backup.ContactResolver;
import app.backup.MailUtils;
import app.contacts.ContactActionHandler;
import app.device.DeviceManager;
import app.drm.DrmEventInfo;
import app.drm.DrmEventListener;
import app.drmevents.DrmEventRecord;
import app.drmevents.DrmEventSink;
import app.files.FileUriProvider;
import app.futures.ListenableFuture;
import app.loading.SampleQueue;
import app.loading.TrackInfo;
import app.messages.EventHolder;
import app.messages.EventTarget;
import app.messaging.dispatch.PlayerEventListener;
import app.processing.WorkerHolder;
import app.session.SessionCallback;
import app.session.SessionCommand;
import app.session.SessionResult;
import app.source.MediaPeriodId;
import app.tasks.Assertions;
import app.tasks.ListenerHolder;
import app.tasks.ListenerInvoker;
import app.tasks.Logger2;
import app.ui.AnnouncementItem;
import app.ui.AnnouncementView;
import app.ui.BaseActivity;
import app.ui.ContactUpdate;
import app.ui.DialogClickListener;
import app.ui.GroupNoticeUtils;

import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.RoutingActivity;
import org.thoughtcrime.securesms.WelcomeActivity;
import org.thoughtcrime.securesms.R;

/** Runs one of several deferred tasks, selected by {@code kind}, on its target and payload. */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int value;
    public final Object payload;
    public final int kind;

    public TaskRunnable(Object target, int value, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            // Hands value and payload unchanged to the holder's EventTarget.
            case 2:
                ((EventTarget) ((EventHolder) target).target).deliver(value, payload);
                break;

            // Posted by MediaEventForwarder.onDrmSessionAcquired, so payload is its translated
            // Pair of window index and period id and value is the session state.
            case 0:
                MediaEventForwarder mediaEventForwarder = (MediaEventForwarder) target;
                ((PlayerEventListener) mediaEventForwarder.host.eventListener).onDrmSessionAcquired((Integer) ((Pair<?, ?>) payload).first, (MediaPeriodId) ((Pair<?, ?>) payload).second, value);
                break;

            // Here the target carries the window index and period id, and the payload is the
            // listener.
            case 1:
                DrmEventInfo drmEventInfo = (DrmEventInfo) target;
                ((DrmEventListener) payload).onDrmSessionAcquired(drmEventInfo.windowIndex, drmEventInfo.mediaPeriodId, value);
                break;

            // value is boxed to Integer, so remove drops that element rather than an index. The
            // removal runs before the runnable, so the entry is gone even if the runnable throws.
            case 3:
                Set set = (Set) target;
                Runnable runnable = (Runnable) payload;
                set.remove(value);
                runnable.run();
                break;

            // Sizes the view to its parent's height minus value, clamped at 0, and sets the peek
            // height to 55% of the parent's height. Example: a 1000 px parent with value 200 gives
            // a view height of 800 and a peek height of 550. Nothing happens while the view has no
            // parent.
            case 4:
                View parent = (View) target;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) payload;
                View parentView = (View) parent.getParent();
                if (parentView != null) {
                    int height = parentView.getHeight();
                    int max = Math.max(0, height - value);
                    parent.getLayoutParams().height = max;
                    parent.requestLayout();
                    bottomSheetBehavior.setPeekHeight(Math.round(height * 0.55f));
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;

            // Writes the vCard text as UTF-8 to a new blob file and sends it as a vCard message to
            // the activity's chat. The stream is closed before sending. A write failure logs and
            // returns without sending, and a returned message id of 0 is logged as a failed send,
            // with value as the contact id.
            case 5:
                {
                    ConversationActivity activity = (ConversationActivity) target;
                    String vcard = (String) payload;
                    DcContext dcContext = AccountHolder.getContext(activity.context);
                    String path = AccountHolder.createBlobFile(dcContext, "vcard", ".vcf");
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        out.write(vcard.getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        Log.e("ConversationActivity", "Failed to write vCard", e);
                        return;
                    }
                    DcMsg msg = new DcMsg(dcContext, DcMsg.DC_MSG_VCARD);
                    msg.setFileAndDeduplicate(path, "vcard.vcf", "text/vcard");
                    int msgId = dcContext.sendMsg(activity.chatId, msg);
                    if (msgId == 0) {
                        Log.w("ConversationActivity", "Failed to send vCard for contactId=" + value);
                    }
                    return;
                }

            // value is a request id. Results for an older request, or results arriving after the
            // activity started finishing, are dropped. An empty list hides the container;
            // otherwise only the first item is shown, with its newlines replaced by spaces before
            // linkifying.
            case 6:
                AnnouncementView announcementView = (AnnouncementView) target;
                List<AnnouncementItem> list = (ArrayList<AnnouncementItem>) payload;
                View view = announcementView.container;
                if (value != announcementView.requestId || announcementView.activity.isFinishing()) {
                    break;
                }
                if (list.isEmpty()) {
                    announcementView.current = null;
                    view.setVisibility(View.GONE);
                } else {
                    announcementView.current = (AnnouncementItem) (list.get(0));
                    announcementView.textView.setText(GroupNoticeUtils.linkifyText((announcementView.current.text).replace('\n', ' ')));
                    view.setVisibility(View.VISIBLE);
                }
                break;

            // VIEW intents keep the conversation list as their target. Other intents go to the
            // conversation list only when the device manager is available and the account is
            // configured. In every other case, including any RuntimeException, they go to the
            // welcome screen.
            case 7:
                RoutingActivity routingActivity = (RoutingActivity) target;
                Intent intent = (Intent) payload;
                Class<?> targetActivity = ConversationListActivity.class;
                // Of two accounts with the same address or key, the one to keep stays selected.
                MailUtils.maybeCanonicalizeSelectedAccount(routingActivity);
                if (!"android.intent.action.VIEW".equals(intent.getAction())) {
                    try {
                        DeviceManager deviceManager = DeviceManager.getInstance();
                        Context appContext = routingActivity.getApplicationContext();
                        // getClass() on a null instance throws NullPointerException, which the
                        // catch below turns into the welcome route.
                        deviceManager.getClass();
                        if (DeviceManager.isAvailable(appContext) && AccountHolder.isConfigured(AccountHolder.getContext(routingActivity.getApplicationContext()))) {
                            targetActivity = ConversationListActivity.class;
                        } else {
                            targetActivity = WelcomeActivity.class;
                        }
                    } catch (RuntimeException e) {
                        Log.e("RoutingActivity", "Failed to resolve startup route, falling back to welcome.", e);
                        targetActivity = WelcomeActivity.class;
                    }
                }
                // runOnUiThread runs the task at once when called on the UI thread and posts it
                // otherwise.
                routingActivity.runOnUiThread(new RouteLaunchTask(routingActivity, value, intent, targetActivity, 4));
                return;

            // value is the account id. The size reaches the text view through a task handed to
            // ActivityChecks.runOnMain, and on RpcException the text view is left unchanged.
            case 8:
                Rpc rpc = (Rpc) target;
                TextView textView = (TextView) payload;
                try {
                    int fileSize = rpc.getAccountFileSize(value);
                    ActivityChecks.runOnMain(new AccountSizeUpdate(fileSize, 6, textView));
                } catch (RpcException e) {
                    Log.e("h", "Error calling rpc.getAccountFileSize()", e);
                }
                break;

            // Grows the toolbar's hit rectangle by value on every side and routes touches in that
            // area to the toolbar. Example: a hit rect from top 100 to bottom 140 with value 12
            // becomes 88 to 152. getHitRect reports the rect in the toolbar parent's coordinates,
            // while TouchDelegate reads bounds in the coordinates of the view it is set on, so
            // hostView should be that parent.
            case 9:
                View toolbar = (View) target;
                View hostView = (View) payload;
                TouchDelegate touchDelegate = null;
                Rect rect7 = new Rect();
                toolbar.getHitRect(rect7);
                rect7.top -= value;
                rect7.left -= value;
                rect7.right += value;
                rect7.bottom += value;
                touchDelegate = new TouchDelegate(rect7, toolbar);
                hostView.setTouchDelegate(touchDelegate);
                break;

            // Resolves a contact id from value, then passes both ids to a ContactUpdate run
            // through ActivityChecks.runOnMain.
            case 10:
                int resolvedId = ContactResolver.resolve((DcContext) payload, value);
                ActivityChecks.runOnMain(new ContactUpdate((ContactActionHandler) target, value, resolvedId, 3));
                break;

            // For each registration not yet released, value is added as a flag unless it is -1,
            // the registration is marked as having a pending event, and the invoker is called with
            // its listener. Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added
            // or removed during an invoke do not disturb this loop.
            case 11:
                CopyOnWriteArraySet eventListener2 = (CopyOnWriteArraySet) target;
                ListenerInvoker eventFlags2 = (ListenerInvoker) payload;
                for (ListenerHolder eventTarget : (CopyOnWriteArraySet<ListenerHolder>) eventListener2) {
                    if (!eventTarget.released) {
                        if (value != -1) {
                            eventTarget.flags.add(value);
                        }
                        eventTarget.hasPendingEvent = true;
                        eventFlags2.invoke(eventTarget.listener);
                    }
                }
                break;

            // Unpacks the same way as MediaEventRunnable's default branch, but calls
            // onDrmSessionAcquired with value as the state.
            case 12:
                WorkerHolder workerHolder = (WorkerHolder) target;
                Pair<?, ?> pair = (Pair) payload;
                ((SampleQueue) (((MediaSourceHolder) (workerHolder.second)).eventListener)).onDrmSessionAcquired((Integer) pair.first, (TrackInfo) pair.second, value);
                break;

            // The target supplies the window index and period id, and the payload is the sink.
            case 13:
                DrmEventRecord drmEventRecord = (DrmEventRecord) target;
                ((DrmEventSink) payload).onDrmSessionAcquired(drmEventRecord.windowIndex, drmEventRecord.mediaPeriodId, value);
                break;

            // Builds and shows a dialog listing the contact action items. Item clicks reach a
            // ContactChoiceListener holding value and the context. The cancel button has no
            // listener, so it only dismisses the dialog.
            case 14:
                ConversationActivity conversationActivity = (ConversationActivity) target;
                Context context = (Context) payload;
                ContactChoiceListener onClickListener = new ContactChoiceListener(value, 4, context);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(conversationActivity);
                builder.setTitle(R.string.contact_actions_title);
                DialogClickListener listener2 = new DialogClickListener(onClickListener, 8);
                builder.setItems(builder.getContext().getResources().getTextArray(R.array.contact_action_items), listener2);
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;

            // The capture intent is started only when some activity can handle it, with value as
            // the request code. The output URI is created once and reused on later calls. Any
            // exception, including one from a null FileUriProvider instance, is logged and nothing
            // is started.
            case 15:
                Navigator navigator = (Navigator) target;
                Activity delegate = (Activity) payload;
                try {
                    Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    if (captureIntent.resolveActivity(delegate.getPackageManager()) != null) {
                        if (navigator.imageCaptureUri == null) {
                            FileUriProvider fileUriProvider = FileUriProvider.getInstance();
                            BaseActivity activity4 = navigator.activity;
                            fileUriProvider.getClass();
                            navigator.imageCaptureUri = FileUriProvider.createImageUri(activity4);
                        }
                        Log.w("e", "imageCaptureUri path is " + navigator.imageCaptureUri.getPath());
                        // The "output" extra tells the camera app where to write the full-size
                        // image.
                        captureIntent.putExtra("output", navigator.imageCaptureUri);
                        delegate.startActivityForResult(captureIntent, value);
                    }
                    break;
                } catch (Exception exception2) {
                    Log.w("e", exception2);
                    break;
                }

            // Same loop as kind 11.
            case 16:
                CopyOnWriteArraySet eventListener = (CopyOnWriteArraySet) target;
                ListenerInvoker eventFlags = (ListenerInvoker) payload;
                for (ListenerHolder registration : (CopyOnWriteArraySet<ListenerHolder>) eventListener) {
                    if (!registration.released) {
                        if (value != -1) {
                            registration.flags.add(value);
                        }
                        registration.hasPendingEvent = true;
                        eventFlags.invoke(registration.listener);
                    }
                }
                break;

            // Every kind not listed above lands here. get() blocks until the future completes.
            // Cancellation maps to a SessionResult built with 1, and execution failure or
            // interruption maps to one built with -1.
            default:
                SessionCommand command = (SessionCommand) target;
                Future futureTask = (ListenableFuture) payload;
                SessionResult sessionResult;
                try {
                    sessionResult = (SessionResult) futureTask.get();
                    Assertions.checkNotNull(sessionResult, "SessionResult must not be null");
                } catch (CancellationException e) {
                    Logger2.warn("MCImplBase", "Session operation cancelled", e);
                    sessionResult = new SessionResult(1);
                } catch (ExecutionException e) {
                    Logger2.warn("MCImplBase", "Session operation failed", e);
                    sessionResult = new SessionResult(-1);
                } catch (final InterruptedException interruptedException) {
                    Logger2.warn("MCImplBase", "Session operation failed", interruptedException);
                    sessionResult = new SessionResult(-1);
                }
                SessionCallback sessionCallback = command.callback;
                // Without a callback the result is dropped, and a RemoteException while sending is
                // only logged.
                if (sessionCallback != null) {
                    try {
                        sessionCallback.onResult(command.stub, value, sessionResult.toBundle());
                    } catch (RemoteException e) {
                        Logger2.error("MCImplBase", "Error in sending");
                    }
                }

                break;
        }
    }

    /**
     * Sets the same fields as the first constructor but takes payload before value, matching calls
     * such as MediaEventForwarder's (this, pair, state, 0).
     */
    public TaskRunnable(Object target, Object payload, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.value = value;
    }
}
