/*
 * Packs a deferred action and up to three untyped arguments into one Runnable, with kind choosing
 * which branch of run() casts and uses them. The general constructor accepts any kind, while the
 * other two constructors fix kind 1 and kind 4 and put their arguments into the slots those
 * branches read. The branches map a finished future's value into another future, run a task before
 * completing a future, save relay login settings and open the conversation list, refresh a relay
 * list adapter, send a matching custom command, and route a key event. Any other kind runs the
 * default branch.
 */
package app.tasks;

import A1.m0_2;

import app.ui.FutureUtils;

import accounts.AccountHolder;

import adapters.RelayListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import callbacks.CommandCallback;

import chat.delta.rpc.RpcException;
import chat.delta.rpc.types.EnteredLoginParam;

import com.b44t.messenger.DcContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import util.concurrent.SettableFuture;
import util.concurrent.ListenableFuture;

import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.relay.EditRelayActivity;
import org.thoughtcrime.securesms.relay.RelayListActivity;

import tasks.RelayErrorTask;

import app.backup.ActivityChecks;
import app.backup.MailUtils;

import z1.A0_2;
import z1.H0_2;
import z1.W0;
import z1.b1_2;
import z1.f0_2;
import z1.f1_2;
import z1.g1_2;
import z1.j0_2;
import z1.j1_2;
import z1.k0_2;
import z1.r0_2;
import z1.s0_2;

/** Runs one of several deferred actions, selected by {@link #kind}. */
public final class DispatchTask implements Runnable {
    /**
     * Chooses the branch of run(): 0 to 5 have their own cases, and every other value falls to the
     * default branch.
     */
    public final int kind;
    /**
     * The three slots hold different types for each kind and are cast in run() without checks, so
     * a kind paired with the wrong argument types throws ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        // Declared before the switch but used only by kind 4, to hold the first matching command.
        Object match = null;
        switch (kind) {
            case 0:
                // Kind 0 feeds the value of future through function into result. A cancelled
                // future becomes result.cancel(false). An ExecutionException passes its cause, or
                // the exception itself when the cause is null, to result.l. A Throwable thrown by
                // function also goes to result.l, so every path ends with a call on result.
                final ListenableFuture future = (ListenableFuture) first;
                final SettableFuture result = (SettableFuture) second;
                util.concurrent.Function function = (util.concurrent.Function) third;
                Object value;
                try {
                    value = FutureUtils.getDone(future);
                } catch (CancellationException unused) {
                    result.cancel(false);
                    return;
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause == null) {
                        cause = e;
                    }
                    result.l(cause);
                    return;
                } catch (RuntimeException | Error e2) {
                    result.l(e2);
                    return;
                }
                try {
                    result.m(function.apply(value));
                } catch (Throwable th) {
                    result.l(th);
                }
                return;
            case 1:
                // Kind 1 runs task and then passes source to target.k; a Throwable from either
                // call goes to target.l instead.
                SettableFuture target = (SettableFuture) second;
                RelayErrorTask task = (RelayErrorTask) first;
                j1_2 source = (j1_2) third;
                try {
                    // Skip when the target future has already been cancelled.
                    if (!(target.a instanceof util.concurrent.Cancellation)) {
                        task.run();
                        target.k(source);
                    }
                    return;
                } catch (Throwable th2) {
                    target.l(th2);
                    return;
                }
            case 2:
                // Kind 2 saves the entered login parameters from the relay screen; a null
                // candidate skips the validation step.
                String candidate = (String) second;
                EnteredLoginParam enteredLoginParam = (EnteredLoginParam) third;
                EditRelayActivity editRelayActivity = (EditRelayActivity) first;
                DcContext context = AccountHolder.getContext(editRelayActivity);
                try {
                    if (candidate != null) {
                        String error = EditRelayActivity.validate(context, enteredLoginParam.addr, candidate);
                        if (error != null) {
                            AccountHolder.getEventCenter(editRelayActivity).endCapture();
                            ActivityChecks.runOnMain(new RelayErrorTask(14, editRelayActivity, error));
                            return;
                        }
                    }
                    // Both config keys are reset to "0" before the transport is added or updated.
                    context.setConfig("only_fetch_mvbox", "0");
                    context.setConfig("fetched_existing_msgs", "0");
                    editRelayActivity.rpc.addOrUpdateTransport(editRelayActivity.accountId, enteredLoginParam);
                    // The success, validation-error and RpcException paths each end the event
                    // capture before any screen change.
                    AccountHolder.getEventCenter(editRelayActivity).endCapture();
                    editRelayActivity.progressDialog.dismiss();
                    Intent intent = new Intent(editRelayActivity.getApplicationContext(), ConversationListActivity.class);
                    // Passes fromWelcome on, so the conversation list gets the same flag.
                    intent.putExtra("from_welcome", editRelayActivity.fromWelcome);
                    editRelayActivity.startActivity(intent);
                    editRelayActivity.finish();
                    return;
                } catch (RpcException e3) {
                    AccountHolder.getEventCenter(editRelayActivity).endCapture();
                    // An RpcException posts error task 15 only when the screen has not been
                    // cancelled, whereas a validation error posts task 14 unconditionally.
                    if (!editRelayActivity.cancelled) {
                        ActivityChecks.runOnMain(new RelayErrorTask(15, editRelayActivity, e3));
                    }
                    return;
                } finally {
                    // Runs after every path through this case, including the early return on a
                    // validation error.
                    MailUtils.applyChatmailConfig(context);
                }
            case 3:
                RelayListActivity relayListActivity = (RelayListActivity) first;
                // Kind 3 sets the adapter's list and selection together before refresh(), so the
                // refresh sees both new values.
                ArrayList relays = (ArrayList) second;
                String selected = (String) third;
                RelayListAdapter adapter = relayListActivity.adapter;
                adapter.relays = relays;
                adapter.selected = selected;
                adapter.refresh();
                return;
            case 4:
                z1.w_2 controller = (z1.w_2) first;
                // Kind 4 looks for the first entry whose a is 0 and whose b equals action; when
                // impl.i0() is false, the fixed g1_2.b set is searched instead of impl.H0().
                String action = (String) second;
                Bundle bundle = (Bundle) third;
                controller.N0();
                z1.v_2 impl = controller.c;
                // Look for an available custom command with this action.
                Iterator it = (!impl.i0() ? g1_2.b : impl.H0()).a.g_3();
                while (it.hasNext()) {
                    f1_2 sessionCommand = (f1_2) it.next();
                    if (sessionCommand.a == 0 && sessionCommand.b.equals(action)) {
                        match = sessionCommand;
                        break;
                    }
                }
                if (match != null) {
                    controller.N0();
                    // Membership is checked again after the second N0() call. Only then is a new
                    // f1_2 built from action and bundle and passed to M0 with an empty Bundle, and
                    // its result is reported through a CommandCallback on the direct executor.
                    if ((!impl.i0() ? g1_2.b : impl.H0()).a.contains(match)) {
                        ListenableFuture pending = controller.M0(new f1_2(action, bundle), Bundle.EMPTY);
                        pending.addListener(new util.concurrent.CallbackListener(0, pending, new CommandCallback(action, 5)), util.concurrent.DirectExecutor.INSTANCE);
                    }
                }
                return;
            case 5:
                A1.i_2 handler = (A1.i_2) first;
                j0_2 controllerInfo = (j0_2) second;
                KeyEvent keyEvent = (KeyEvent) third;
                // Kind 5 passes keyEvent to sessionConfig.b when sessionConfig.i accepts
                // controllerInfo, and otherwise calls stub.H with the controller's callback.
                r0_2 sessionConfig = (r0_2) handler.c;
                if (sessionConfig.i(controllerInfo)) {
                    sessionConfig.b(keyEvent, false, false);
                } else {
                    A0_2 stub = sessionConfig.h;
                    m0_2 controllerCallback = controllerInfo.a;
                    // These getClass() calls serve only to throw NullPointerException early when
                    // either reference is null.
                    controllerCallback.getClass();
                    stub.getClass();
                    stub.H(1, new s0_2(stub, 1), controllerCallback, true);
                }
                // Cleared on both paths.
                handler.b = null;
                return;
            default:
                // Every kind other than 0 to 5 lands here: when sessionConfig2.j() is false,
                // receiver and info go to W0.k, and otherwise nothing happens.
                r0_2 sessionConfig2 = (r0_2) first;
                final H0_2 holder = (H0_2) second;
                final k0_2 info = (k0_2) third;
                if (!sessionConfig2.j()) {
                    final b1_2 receiver = sessionConfig2.t;
                    holder.getClass();
                    W0.k(receiver, info);
                    return;
                }
                return;
        }
    }

    /**
     * Fixes kind 1 and stores future in second and task in first, matching the slots the kind 1
     * branch casts.
     */
    public DispatchTask(SettableFuture future, RelayErrorTask task, j1_2 source) {
        this.kind = 1;
        this.second = future;
        this.first = task;
        this.third = source;
    }

    /**
     * Fixes kind 4 and puts controller, action and extras into the slots the kind 4 branch reads.
     */
    public DispatchTask(f0_2 owner, z1.w_2 controller, String action, Bundle extras) {
        this.kind = 4;
        this.first = controller;
        this.second = action;
        this.third = extras;
    }
}
