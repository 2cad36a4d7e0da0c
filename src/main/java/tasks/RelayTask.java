package tasks;

import chat.delta.rpc.types.TransportListEntry;

import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.relay.RelayListActivity;

import accounts.AccountHolder;

/** A relay step off the main thread, by kind: 16 makes the relay the account's main one and shows the list again. */
public final class RelayTask implements Runnable {
    public final int kind;
    public final RelayListActivity activity;
    public final TransportListEntry relay;

    public RelayTask(int kind, RelayListActivity activity, TransportListEntry relay) {
        this.kind = kind;
        this.activity = activity;
        this.relay = relay;
    }

    @Override
    public void run() {
        if (kind != 16) return;
        DcContext dcContext = AccountHolder.getContext(activity);
        dcContext.setConfig("configured_addr", relay.param.addr);
        dcContext.setConfig("configured_mail_pw", relay.param.password);
        activity.runOnUiThread(activity::load);
    }
}
