/*
 * Reads the account's proxy list and enable flag into a single-choice list and a switch, and
 * writes each change straight back to the account config, followed by an IO restart. Tapping a
 * proxy moves it to the front, a long press offers deletion, and the add dialog collects a new
 * link. List edits go through save, which stores the joined list and then refreshes the adapter
 * from the stored value, so the list reflects what the config holds.
 */
package org.thoughtcrime.securesms.proxy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;
import app.ui.BaseActivity;
import app.ui.ClickDispatcher;

/** Proxies of the account (config proxy_url, one a line, the first in use) and the proxy_enabled switch. */
public class ProxySettingsActivity extends BaseActivity {
    public CompoundButton proxySwitch;
    public ProxyAdapter proxyAdapter;

    /** The proxies; the first is the one in use. */
    public static final class ProxyAdapter extends BaseAdapter {
        public final List<String> proxies = new ArrayList<>();
        private final Context context;

        ProxyAdapter(Context context) {
            this.context = context;
        }

        /** Shows the proxies of a proxy_url config value. */
        public void setSelectedProxy(String proxyUrls) {
            // Rebuilds the list from scratch, trimming each line and dropping blank ones, so the
            // lines "a", "" and " b " give the two entries a and b.
            proxies.clear();
            for (String url : proxyUrls.split("\n")) {
                if (!url.trim().isEmpty()) proxies.add(url.trim());
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return proxies.size();
        }

        @Override
        public String getItem(int position) {
            return proxies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed in. Only position 0 shows as checked,
            // matching the rule that the first proxy is the one in use.
            TextView view = convertView != null ? (TextView) convertView
                    : (TextView) View.inflate(context, android.R.layout.simple_list_item_single_choice, null);
            view.setText(proxies.get(position));
            ((android.widget.Checkable) view).setChecked(position == 0);
            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proxy_settings_activity);
        proxySwitch = findViewById(R.id.proxy_switch);
        proxyAdapter = new ProxyAdapter(this);
        ListView list = findViewById(R.id.proxy_list);
        list.setAdapter(proxyAdapter);
        proxyAdapter.setSelectedProxy(AccountHolder.getConfig(this, "proxy_url"));
        proxySwitch.setChecked(AccountHolder.getConfigInt(this, "proxy_enabled") == 1);
        // Turning the switch on while no proxy is stored opens the add dialog instead of saving,
        // and the switch stays checked while the dialog is open. Every other change stores
        // proxy_enabled as 1 or 0 and restarts IO so it takes effect.
        proxySwitch.setOnCheckedChangeListener((button, checked) -> {
            if (checked && proxyAdapter.proxies.isEmpty()) {
                showAddProxyDialog();
            } else {
                AccountHolder.setPreference(this, "proxy_enabled", checked ? "1" : "0");
                AccountHolder.getDcContext(this).restartIo();
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> select(position));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            confirmDelete(position);
            return true;
        });
        findViewById(R.id.proxy_back).setOnClickListener(v -> finish());
        findViewById(R.id.proxy_add).setOnClickListener(v -> showAddProxyDialog());
    }

    /**
     * Moving the tapped proxy to the front makes it the one in use; with [a, b, c], selecting
     * position 2 gives [c, a, b].
     */
    private void select(int position) {
        List<String> urls = new ArrayList<>(proxyAdapter.proxies);
        urls.add(0, urls.remove(position));
        save(urls);
    }

    private void confirmDelete(int position) {
        new AlertDialog.Builder(this).setMessage(getString(R.string.proxy_delete_ask, proxyAdapter.getItem(position)))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // Works on a copy, so the adapter's list only changes through the reload in
                    // save.
                    List<String> urls = new ArrayList<>(proxyAdapter.proxies);
                    urls.remove(position);
                    save(urls);
                    // If the switch was on, unchecking it fires the switch listener, which stores
                    // proxy_enabled as 0 and restarts IO.
                    if (urls.isEmpty()) proxySwitch.setChecked(false);
                }).show();
    }

    private void save(List<String> urls) {
        // Proxies are stored newline-separated, which is the format setSelectedProxy splits.
        AccountHolder.setPreference(this, "proxy_url", String.join("\n", urls));
        AccountHolder.getDcContext(this).restartIo();
        proxyAdapter.setSelectedProxy(AccountHolder.getConfig(this, "proxy_url"));
    }

    /** Asks for a proxy link; a valid one is stored and used, cancelling with no proxy turns the switch off. */
    private void showAddProxyDialog() {
        EditText input = new EditText(this);
        input.setHint(R.string.proxy_link_hint);
        input.setSingleLine(true);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.proxy_add).setView(input)
                .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, null)
                .setOnCancelListener(d -> uncheckWithoutProxy()).show();
        // Setting a listener on the shown dialog's button replaces AlertDialog's own handler,
        // which would otherwise dismiss the dialog on every click, so closing is left to the new
        // handler.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ClickDispatcher(this, input, dialog, 3));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new ui.click.ClickDispatcher(23, this, dialog));
    }

    private void uncheckWithoutProxy() {
        // Acts only while the switch is on and the list is empty. The uncheck then goes through
        // the switch listener, which stores proxy_enabled as 0.
        if (proxySwitch.isChecked() && proxyAdapter.proxies.isEmpty()) proxySwitch.setChecked(false);
    }
}
