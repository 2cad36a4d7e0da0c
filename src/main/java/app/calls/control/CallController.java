package app.calls.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import accounts.AccountHolder;
import accounts.DcEventListener;

import chat.delta.rpc.RpcException;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcEvent;

import java.util.concurrent.atomic.AtomicReference;

import org.thoughtcrime.securesms.calls.CallActivity;
import org.thoughtcrime.securesms.calls.CallService;
import org.webrtc.PeerConnection;
import org.webrtc.VideoTrack;

/**
 * The one call of the app: who takes part, its state for the call screen, and the call service
 * that runs its media session. Outgoing calls send an offer through the chat core, incoming ones
 * wait for an answer from the user on the call screen.
 */
public final class CallController {
    private static final String TAG = "t";
    private static CallController instance;

    public final Context context;
    public CallService callService;
    /** The account the call runs in; null when there is no call. */
    public DcContext callAccount;
    /** The chat with the other side. */
    public DcChat callChat;
    /** The call's message in the chat, once known. */
    public int callMessageId;
    public boolean incoming;
    public boolean video;
    public boolean accepted;
    /** The caller's offer, kept until the user answers. */
    public String pendingOfferSdp;
    /** The other side's avatar for the call notification, once loaded. */
    public final AtomicReference<Icon> iconResult = new AtomicReference<>();
    public final MutableLiveData<Boolean> remoteAudioEnabled = new MutableLiveData<>();
    public final MutableLiveData<Boolean> remoteVideoEnabled = new MutableLiveData<>();
    public final MutableLiveData<VideoTrack> remoteVideoTrack = new MutableLiveData<>();
    public final MutableLiveData<VideoTrack> localVideoTrack = new MutableLiveData<>();
    public final MutableLiveData<PeerConnection.PeerConnectionState> connectionState = new MutableLiveData<>();
    /** Why the last call ended, for the call screen. */
    public final MutableLiveData<String> endReason = new MutableLiveData<>();

    private CallController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CallController getInstance(Context context) {
        // A new Application starts with its own controller, never with an earlier one's call.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CallController(context);
        }
        return instance;
    }

    /** Hands the chat core's call events of the selected account to the call. */
    public void listen() {
        DcEventListener listener = this::onCallEvent;
        AccountHolder.getEventCenter(context).addListener(DcContext.DC_EVENT_INCOMING_CALL, listener);
        AccountHolder.getEventCenter(context).addListener(DcContext.DC_EVENT_OUTGOING_CALL_ACCEPTED, listener);
        AccountHolder.getEventCenter(context).addListener(DcContext.DC_EVENT_CALL_ENDED, listener);
    }

    private void onCallEvent(DcEvent event) {
        int messageId = event.getData1Int();
        synchronized (this) {
            if (event.getId() != DcContext.DC_EVENT_INCOMING_CALL && (callAccount == null || messageId != callMessageId)) {
                return;
            }
        }
        if (event.getId() == DcContext.DC_EVENT_INCOMING_CALL) {
            DcContext account = AccountHolder.getContext(context);
            onIncomingCall(account, account.getChat(account.getMsg(messageId).getChatId()), messageId, event.getData2Str(), false);
        } else if (event.getId() == DcContext.DC_EVENT_OUTGOING_CALL_ACCEPTED) {
            onOutgoingCallAccepted(event.getData2Str());
        } else {
            onCallEnded();
        }
    }

    /**
     * Calls the chat: starts the call service, which creates the offer. False while another call
     * is active.
     */
    public synchronized boolean startOutgoingCall(DcContext account, DcChat chat, boolean withVideo) {
        if (callAccount != null) {
            return false;
        }
        begin(account, chat, withVideo, false);
        context.startService(new Intent(context, CallService.class));
        showCallScreen();
        return true;
    }

    /**
     * An offer arrived: keeps it until the user answers, and starts the call service. False while
     * another call is active.
     */
    public synchronized boolean onIncomingCall(DcContext account, DcChat chat, int messageId, String offerSdp, boolean withVideo) {
        if (callAccount != null) {
            return false;
        }
        begin(account, chat, withVideo, true);
        callMessageId = messageId;
        pendingOfferSdp = offerSdp;
        context.startService(new Intent(context, CallService.class));
        showCallScreen();
        return true;
    }

    /** Opens the call screen, where a ringing call is accepted or declined and a running one ended. */
    private void showCallScreen() {
        context.startActivity(new Intent(context, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void begin(DcContext account, DcChat chat, boolean withVideo, boolean isIncoming) {
        callAccount = account;
        callChat = chat;
        callMessageId = 0;
        incoming = isIncoming;
        video = withVideo;
        accepted = false;
        pendingOfferSdp = null;
        remoteAudioEnabled.postValue(null);
        remoteVideoEnabled.postValue(null);
        remoteVideoTrack.postValue(null);
        connectionState.postValue(PeerConnection.PeerConnectionState.NEW);
        endReason.postValue(null);
    }

    public synchronized void onServiceStarted(CallService service) {
        callService = service;
        localVideoTrack.postValue(service.mediaSession.localVideoTrack);
    }

    public synchronized void onServiceStopped(CallService service) {
        if (callService == service) {
            callService = null;
            localVideoTrack.postValue(null);
        }
    }

    /** The user accepted the incoming call; the answer is made next. */
    public synchronized void markAccepted() {
        accepted = true;
    }

    /** The callee's answer to our offer arrived. */
    public void onOutgoingCallAccepted(String answerSdp) {
        CallService service;
        synchronized (this) {
            if (callAccount == null || incoming) {
                Log.w(TAG, "No outgoing call for this answer");
                return;
            }
            accepted = true;
            service = callService;
        }
        if (service == null) {
            failCall("Service not ready");
            return;
        }
        service.mediaSession.applyAnswer(answerSdp);
    }

    /** Mutes or unmutes the local audio and video. */
    public void setLocalMediaEnabled(boolean audioEnabled, boolean videoEnabled) {
        CallService service;
        synchronized (this) {
            service = callService;
        }
        if (service != null) {
            service.mediaSession.setLocalMediaEnabled(audioEnabled, videoEnabled);
        }
    }

    /** Ends the call because something went wrong; the other side is told. */
    public void failCall(String reason) {
        Log.e(TAG, "Call failed: " + reason);
        finish(reason, true);
    }

    /** The user hangs up; the other side is told. */
    public void endCall() {
        finish("Call ended", true);
    }

    /** The other side ended the call. */
    public void onCallEnded() {
        finish("Call ended by the other side", false);
    }

    private void finish(String reason, boolean tellCore) {
        DcContext account;
        int messageId;
        synchronized (this) {
            if (callAccount == null) {
                return;
            }
            account = callAccount;
            messageId = callMessageId;
            callAccount = null;
            callChat = null;
            callMessageId = 0;
            pendingOfferSdp = null;
            incoming = false;
            accepted = false;
        }
        endReason.postValue(reason);
        context.stopService(new Intent(context, CallService.class));
        if (tellCore && messageId != 0) {
            int accountId = account.getAccountId();
            new Thread(() -> {
                try {
                    AccountHolder.getRpc(context).endCall(accountId, messageId);
                } catch (RpcException e) {
                    Log.w(TAG, "Cannot end call " + messageId, e);
                }
            }).start();
        }
    }
}
