/*
 * Backs the relay list with the public relays list. Each row shows a relay's address and a second
 * line naming the main relay for the entry that matches selected. Callers replace relays or
 * selected and then call refresh to redraw. A tap goes through a ClickDispatcher with the listener
 * and the entry, while a long press calls the listener directly with the address.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import chat.delta.rpc.types.TransportListEntry;

import java.util.ArrayList;

import org.thoughtcrime.securesms.R;

import relays.RelayListener;
import ui.click.ClickDispatcher;

/** Rows of the relay list; the selected (main) relay is marked, a tap on another one goes to the listener (ClickDispatcher.kt). */
public final class RelayListAdapter extends BaseAdapter {
    public ArrayList<TransportListEntry> relays = new ArrayList<>();
    public String selected;
    private final Context context;
    private final RelayListener listener;

    public RelayListAdapter(Context context, RelayListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Because relays and selected are public fields, changing them draws nothing by itself; this
     * call is needed afterwards.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return relays.size();
    }

    @Override
    public TransportListEntry getItem(int position) {
        return relays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id stays with a position, not with a relay, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row gets its click handlers and both texts set again below, so it never keeps
        // an earlier relay's address or handlers.
        View view = convertView != null ? convertView : View.inflate(context, android.R.layout.simple_list_item_2, null);
        String addr = relays.get(position).param.addr;
        view.setOnClickListener(new ClickDispatcher(24, listener, relays.get(position)));
        // The long press is consumed (returns true), so a plain tap does not also fire afterwards.
        view.setOnLongClickListener(v -> {
            listener.onRelayLongPressed(addr);
            return true;
        });
        ((TextView) view.findViewById(android.R.id.text1)).setText(addr);
        ((TextView) view.findViewById(android.R.id.text2)).setText(addr.equalsIgnoreCase(selected) ? context.getString(R.string.relay_main) : "");
        return view;
    }
}
