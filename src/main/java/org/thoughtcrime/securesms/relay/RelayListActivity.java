/*
 * load runs on every onResume, so the list refreshes after returning from EditRelayActivity. It
 * reads the transports and the configured address off the main thread, records that address in
 * mainRelay, and posts both to a DispatchTask on the main thread. Long presses come back through
 * RelayListener to offer edit or removal. Removal refuses the address held in mainRelay and
 * reloads the list afterwards.
 */
package org.thoughtcrime.securesms.relay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import chat.delta.rpc.Rpc;
import chat.delta.rpc.RpcException;
import chat.delta.rpc.types.EnteredLoginParam;
import chat.delta.rpc.types.TransportListEntry;

import java.util.ArrayList;

import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;
import adapters.RelayListAdapter;
import app.backup.ActivityChecks;
import app.tasks.DispatchTask;
import app.ui.BaseActivity;
import relays.RelayListener;

/** The account's relays (mail transports): tap one to make it the main relay, long press to edit or remove it, add a new one. */
public class RelayListActivity extends BaseActivity implements RelayListener {
    public RelayListAdapter adapter;
    /**
     * Filled by load. Until the first load completes, address is null, and equalsIgnoreCase
     * against null is false, so no relay counts as main.
     */
    public final MainRelay mainRelay = new MainRelay();

    /** The relay the account's address belongs to. */
    public static final class MainRelay {
        public String address;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relay_list_activity);
        adapter = new RelayListAdapter(this, this);
        ListView list = findViewById(R.id.relay_list);
        list.setAdapter(adapter);
        findViewById(R.id.relay_list_back).setOnClickListener(v -> finish());
        findViewById(R.id.relay_list_add).setOnClickListener(v -> startActivity(new Intent(this, EditRelayActivity.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    /** Reads the relays off the main thread; DispatchTask kind 3 shows them. */
    public void load() {
        Rpc rpc = AccountHolder.getRpc(this);
        ActivityChecks.execute(() -> {
            ArrayList<TransportListEntry> relays = new ArrayList<>();
            try {
                // Each transport is wrapped in a TransportListEntry with only its param set.
                for (EnteredLoginParam param : rpc.listTransports(rpc.getSelectedAccountId())) {
                    TransportListEntry entry = new TransportListEntry();
                    entry.param = param;
                    relays.add(entry);
                }
            } catch (RpcException e) {
                // On an RPC error, the toast is posted to the main thread and the list stays as it
                // was, since nothing is dispatched.
                ActivityChecks.runOnMain(() -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show());
                return;
            }
            String main = AccountHolder.getConfig(this, "configured_addr");
            mainRelay.address = main;
            ActivityChecks.runOnMain(new DispatchTask(this, relays, main, 3));
        });
    }

    @Override
    public void onRelayLongPressed(String addr) {
        // Item 0 edits and item 1 removes, following the order of the array.
        new AlertDialog.Builder(this).setTitle(addr).setItems(new String[] {getString(R.string.relay_edit), getString(R.string.remove)}, (dialog, which) -> {
            if (which == 0) startActivity(new Intent(this, EditRelayActivity.class).putExtra("addr", addr));
            else confirmRemove(addr);
        }).show();
    }

    private void confirmRemove(String addr) {
        // The comparison ignores case, so the main relay cannot be removed even when the address
        // is written in a different case.
        if (addr.equalsIgnoreCase(mainRelay.address)) {
            Toast.makeText(this, R.string.relay_main_cannot_remove, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(this).setMessage(getString(R.string.relay_remove_ask, addr)).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.remove, (dialog, which) -> {
                    try {
                        Rpc rpc = AccountHolder.getRpc(this);
                        rpc.deleteTransport(rpc.getSelectedAccountId(), addr);
                    } catch (RpcException e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // Reloads whether or not the removal succeeded, so the list matches the
                    // account either way.
                    load();
                }).show();
    }
}
