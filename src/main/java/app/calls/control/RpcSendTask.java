/*
 * Runs the chat core call that delivers the local SDP for the controller's current call. It reads
 * the call's fields under the controller's lock and makes the blocking RPC outside that lock. Any
 * RPC error ends the call through failCall.
 */
package app.calls.control;

import android.util.Log;

import accounts.AccountHolder;

import chat.delta.rpc.Rpc;
import chat.delta.rpc.RpcException;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContext;

/**
 * Sends the local SDP through the chat core. Kind 0 accepts the incoming call with the answer;
 * any other kind places the outgoing call with the offer and keeps the call's message id.
 */
public final class RpcSendTask implements Runnable {
    public final int kind;
    public final CallController controller;
    public final String sdp;

    public RpcSendTask(CallController controller, String sdp, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.sdp = sdp;
    }

    @Override
    public void run() {
        DcContext account;
        DcChat chat;
        int messageId;
        // This is the same monitor that CallController's synchronized methods use, so account,
        // chat and message id all come from one call.
        synchronized (controller) {
            account = controller.callAccount;
            chat = controller.callChat;
            messageId = controller.callMessageId;
        }
        // finish clears callAccount and callChat, so a call that ended before this task ran sends
        // nothing.
        if (account == null || chat == null) {
            Log.d("t", "Call ended, SDP not sent");
            return;
        }
        Rpc rpc = AccountHolder.getRpc(controller.context);
        try {
            switch (kind) {
                case 0:
                    rpc.acceptIncomingCall(account.getAccountId(), messageId, sdp);
                    Log.d("t", "Answer sent for call " + messageId);
                    return;
                default: {
                    int placed = rpc.placeOutgoingCall(account.getAccountId(), chat.getId(), sdp);
                    // The placed id is stored only while the controller still holds the same
                    // account object. After finish, callAccount is null and the id is dropped.
                    synchronized (controller) {
                        if (controller.callAccount == account) {
                            controller.callMessageId = placed;
                        }
                    }
                    Log.d("t", "Offer sent, call " + placed);
                    return;
                }
            }
        } catch (RpcException e) {
            Log.e("t", "Cannot send SDP", e);
            controller.failCall(kind == 0 ? "Cannot accept call" : "Cannot place call");
        }
    }
}
