/*
 * Supplies the send popup's rows from a list of ListItem, one row per item. Each row is the
 * platform's one-line list layout showing the label, with the icon on the start side.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** Rows of send options (label with its icon) for the send popup. */
public final class ItemAdapter extends BaseAdapter {
    public final Context context;
    public final List<ListItem> items;

    public ItemAdapter(Context context, List<ListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. The cast holds because simple_list_item_1's root view is
        // a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        ListItem item = items.get(position);
        row.setText(item.label);
        // The relative form puts the icon at the start edge, which is the right side in
        // right-to-left layouts.
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        return row;
    }
}
