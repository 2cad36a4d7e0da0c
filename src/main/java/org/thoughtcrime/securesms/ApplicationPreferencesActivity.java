/*
 * Hosts the settings list in preferences_container, and openPage swaps in sub-pages on the back
 * stack. PreferencesFragment binds each row to a stored preference, a sub-page or another screen.
 * The account key is read off the main thread: imex exports it into a cache directory and the
 * private-key file is read back. showKey shows the key in a dialog. exportKeys keeps it in
 * exportContent, opens a document picker, and hands both to a TaskRunnable when the picker
 * returns.
 */
package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.playback.TaskRunnable;
import app.ui.BaseActivity;
import app.ui.CopyDialogListener;
import app.ui.SecretKeyDialogFragment;
import org.thoughtcrime.securesms.proxy.ProxySettingsActivity;
import org.thoughtcrime.securesms.qr.BackupTransferActivity;
import org.thoughtcrime.securesms.relay.RelayListActivity;

/** Settings: account (open or copy its address), screen security, theme, media quality, app lock, account key (show, export), second device, relays, proxy, account e-mail and deletion, log, help. */
public class ApplicationPreferencesActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_preferences_activity);
        findViewById(R.id.preferences_back).setOnClickListener(v -> onBackPressed());
        // Runs only on first creation; after recreation the fragment manager restores the list and
        // any open page.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // Forwards the extra so the fragment can start the export itself once its view exists.
            args.putBoolean("open_export_keys", getIntent().getBooleanExtra("open_export_keys", false));
            showFragment(R.id.preferences_container, new PreferencesFragment(), args);
        }
    }

    /** Opens a settings page in place of the list; back returns to the list. */
    public void openPage(Fragment page) {
        // addToBackStack(null) is what lets back pop the page and show the list again.
        getSupportFragmentManager().beginTransaction().replace(R.id.preferences_container, page).addToBackStack(null).commit();
    }

    /** The list of settings. */
    public static class PreferencesFragment extends Fragment {
        /**
         * Request code that matches the document picker's result to the pending export.
         */
        private static final int EXPORT_KEYS = 7413;
        /**
         * Values stored under pref_theme; values[i] pairs with the i-th entry of
         * pref_theme_entries.
         */
        private static final String[] THEMES = {"system", "light", "dark"};
        private String exportContent;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.preferences_fragment, container, false);
            Context context = requireContext();
            CompoundButton security = view.findViewById(R.id.pref_screen_security);
            // Screen security counts as off until it has been set.
            security.setChecked(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_screen_security", false));
            security.setOnCheckedChangeListener((button, checked) ->
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_screen_security", checked).apply());
            TextView theme = view.findViewById(R.id.pref_theme);
            theme.setOnClickListener(v -> {
                // The themes on their own page (ClickDispatcher.kt kind 22 stores one).
                Bundle args = new Bundle();
                args.putString("pref_key", "pref_theme");
                args.putString("default_value", "system");
                args.putStringArray("values", THEMES);
                args.putStringArray("labels", getResources().getStringArray(R.array.pref_theme_entries));
                Fragment page = new settings.ValuePickerFragment();
                page.setArguments(args);
                ((ApplicationPreferencesActivity) requireActivity()).openPage(page);
            });
            view.findViewById(R.id.pref_media_quality).setOnClickListener(v -> {
                // The values of the core's media_quality on their own page (ClickDispatcher.kt kind 21 stores one).
                Bundle args = new Bundle();
                // config_type 1 with values "0" and "1"; each value pairs with the media quality
                // label at the same index.
                args.putInt("config_type", 1);
                args.putStringArray("values", new String[] {"0", "1"});
                args.putStringArray("labels", getResources().getStringArray(R.array.pref_media_quality_entries));
                Fragment page = new settings.ConfigListFragment();
                page.setArguments(args);
                ((ApplicationPreferencesActivity) requireActivity()).openPage(page);
            });
            view.findViewById(R.id.pref_app_lock).setOnClickListener(v -> ((ApplicationPreferencesActivity) requireActivity()).openPage(
                    requireFragmentManager().getFragmentFactory().instantiate(context.getClassLoader(), "app.ui.AppLockPasswordFragment")));
            view.findViewById(R.id.pref_export_keys).setOnClickListener(v -> exportKeys());
            view.findViewById(R.id.pref_show_key).setOnClickListener(v -> showKey());
            view.findViewById(R.id.pref_backup_transfer).setOnClickListener(v -> startActivity(new Intent(context, BackupTransferActivity.class)));
            view.findViewById(R.id.pref_relays).setOnClickListener(v -> startActivity(new Intent(context, RelayListActivity.class)));
            view.findViewById(R.id.pref_proxy).setOnClickListener(v -> startActivity(new Intent(context, ProxySettingsActivity.class)));
            view.findViewById(R.id.pref_email).setOnClickListener(v -> startActivity(new Intent(context, AAMailEmailManageActivity.class)));
            view.findViewById(R.id.pref_delete_account).setOnClickListener(v -> startActivity(new Intent(context, AAMailDeleteAccountActivity.class)));
            view.findViewById(R.id.pref_log).setOnClickListener(v -> startActivity(new Intent(context, LogViewActivity.class)));
            view.findViewById(R.id.pref_help).setOnClickListener(v -> startActivity(new Intent(context, LocalHelpActivity.class)));
            ((TextView) view.findViewById(R.id.pref_account)).setText(AccountHolder.getConfig(context, "configured_addr"));
            view.findViewById(R.id.pref_account).setOnClickListener(v -> startActivity(new Intent(context, CreateProfileActivity.class)));
            view.findViewById(R.id.pref_account).setOnLongClickListener(v -> {
                // The shown address: open it as a mail link (CopyDialogListener kind 0) or copy it (kind 1).
                String addr = ((TextView) v).getText().toString();
                ApplicationPreferencesActivity settings = (ApplicationPreferencesActivity) requireActivity();
                new AlertDialog.Builder(settings).setMessage(addr)
                        .setPositiveButton(R.string.pref_account_open, new CopyDialogListener(settings, "mailto:" + addr, 0))
                        .setNeutralButton(R.string.copy, new CopyDialogListener(settings, addr, 1)).show();
                return true;
            });
            TextView version = view.findViewById(R.id.pref_version);
            try {
                // getPackageInfo can throw; the row then keeps its layout text.
                version.setText(getString(R.string.pref_version, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
            } catch (Exception ignored) {
            }
            // Each view creation gives the dispatcher a new, empty deque.
            version.setOnClickListener(new ui.click.ClickDispatcher(7, this, new java.util.ArrayDeque<Long>()));
            // Runs only on first creation, so recreating the fragment doesn't start a second
            // export.
            if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean("open_export_keys")) exportKeys();
            return view;
        }

        /** Reads the account's secret key (imex 1, export self keys) off the main thread; null when there is none. */
        private void readKey(java.util.function.Consumer<String> onKey) {
            // Uses the application context so the background work holds no reference to the
            // activity.
            Context context = requireContext().getApplicationContext();
            ActivityChecks.execute(() -> {
                String content = null;
                File dir = new File(context.getCacheDir(), "key-export");
                try {
                    // imex writes into this directory, and the key file is then found by its
                    // "private-key-" prefix.
                    dir.mkdirs();
                    AccountHolder.getContext(context).imex(1, dir.getAbsolutePath());
                    File[] files = dir.listFiles((d, name) -> name.startsWith("private-key-"));
                    // Only the first matching file is read. When none was written, content stays
                    // null.
                    if (files != null && files.length > 0) {
                        try (InputStream in = new FileInputStream(files[0])) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buffer = new byte[4096];
                            // Copies up to 4096 bytes per read until read returns -1 at the end of
                            // the stream.
                            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                            content = out.toString(StandardCharsets.UTF_8.name());
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // Deletes every file in the directory whether the read worked or not, so
                    // exported key files don't stay in the cache.
                    File[] left = dir.listFiles();
                    if (left != null) for (File f : left) f.delete();
                }
                String key = content;
                ActivityChecks.runOnMain(() -> {
                    // Skipped if the fragment was detached while the read ran, since both
                    // callbacks need its context or fragment manager.
                    if (isAdded()) onKey.accept(key);
                });
            });
        }

        private void showKey() {
            readKey(key -> {
                SecretKeyDialogFragment dialog = new SecretKeyDialogFragment();
                Bundle args = new Bundle();
                // The key may be null here, and the dialog receives it as it is.
                args.putString("key_text", key);
                dialog.setArguments(args);
                dialog.show(requireFragmentManager(), "secret_key");
            });
        }

        /** Asks where to save the account key, encrypted. */
        private void exportKeys() {
            // Read on the main thread before the background work, for the suggested file name.
            String addr = AccountHolder.getConfig(requireContext(), "configured_addr");
            readKey(key -> {
                if (key == null) {
                    // When there is no key, failure is reported and the picker never opens.
                    onExportDone(false);
                    return;
                }
                exportContent = key;
                startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("application/octet-stream").putExtra(Intent.EXTRA_TITLE, "account-key-" + addr + ".key"), EXPORT_KEYS);
            });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A null exportContent means no export is waiting, so unrelated or repeated results
            // are ignored.
            if (requestCode != EXPORT_KEYS || exportContent == null) return;
            String content = exportContent;
            // Cleared before the result is checked, so a cancelled picker also drops the key text.
            exportContent = null;
            Uri uri = data != null ? data.getData() : null;
            if (resultCode == Activity.RESULT_OK && uri != null) {
                // The write runs in the background as TaskRunnable kind 7, given the application
                // context, the chosen document and the key text.
                ActivityChecks.execute(new TaskRunnable(this, requireContext().getApplicationContext(), uri, content, 7));
            }
        }

        /** Result of writing the key file (ResultRunnable kind 2). */
        public void onExportDone(boolean ok) {
            // Checks isAdded because the result can arrive after the fragment has gone.
            if (isAdded()) Toast.makeText(requireContext(), ok ? R.string.export_keys_done : R.string.export_keys_failed, Toast.LENGTH_LONG).show();
        }
    }
}
