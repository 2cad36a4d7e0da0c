/*
 * Logs a mail account in from an address, a password and an optional secret key, both for this
 * screen and, through the static login, for SecretKeyLoginActivity. login makes blocking core
 * calls, so each caller runs it on ActivityChecks.execute and reports back on the main thread. The
 * screen shows the address and starts at once when asked, or on retry. On success it clears the
 * task and opens the conversation list; on failure the error replaces the status text.
 */
package org.thoughtcrime.securesms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.backup.MailUtils;
import app.ui.BaseActivity;

/** Logs in from the intent's address, password and secret key (extra_login_*), at once when extra_auto_login is set. */
public class SecretKeyAutoLoginActivity extends BaseActivity {
    private TextView statusView;
    private View progress;
    private View retryButton;

    /**
     * Logs in in a fresh account when the selected one is configured: imports the secret key (imex 2,
     * import self keys), sets address and password and configures. Returns null on success, else the error.
     */
    public static String login(Context context, String addr, String password, String secretKey) {
        DcAccounts accounts = AccountHolder.getAccounts(context);
        DcContext dcContext = AccountHolder.getContext(context);
        // A configured account is never overwritten: a new account is added and selected, and the
        // context is fetched again so the calls below reach it.
        if (dcContext.isConfigured() == 1) {
            accounts.selectAccount(accounts.addAccount());
            dcContext = AccountHolder.getContext(context);
        }
        if (!TextUtils.isEmpty(secretKey)) {
            // The key goes into an .asc file in a cache folder whose path is passed to imex; the
            // finally block deletes the file whether the import succeeded or threw.
            File dir = new File(context.getCacheDir(), "key-import");
            File file = new File(dir, "private-key-" + addr + "-import.asc");
            try {
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(secretKey.getBytes(StandardCharsets.UTF_8));
                }
                dcContext.imex(2, dir.getAbsolutePath());
            } catch (Exception e) {
                // An import failure returns here, before address and password are set, so
                // configure never runs with a half-imported key.
                return e.getMessage() != null ? e.getMessage() : e.toString();
            } finally {
                file.delete();
            }
            // The alias is the name of the key's user id "name <address>".
            String userId = MailUtils.findUserId(secretKey, addr);
            String name = userId == null || userId.indexOf('<') < 0 ? "" : userId.substring(0, userId.indexOf('<')).trim();
            if (!name.isEmpty()) {
                // The lowercased address in the key matches getAlias in SecretKeyLoginActivity,
                // which trims and lowercases the same way before reading.
                context.getSharedPreferences("aamail_secret_key_login", MODE_PRIVATE).edit()
                        .putString("alias." + addr.toLowerCase(Locale.ROOT), name).apply();
            }
        }
        dcContext.setConfig("addr", addr);
        dcContext.setConfig("mail_pw", password);
        dcContext.configure();
        // Success is judged only by isConfigured right after configure; an empty last error falls
        // back to the generic setup-failed text.
        if (dcContext.isConfigured() == 1) return null;
        String error = dcContext.getLastError();
        return error.isEmpty() ? context.getString(R.string.welcome_setup_failed) : error;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_key_auto_login_activity);
        statusView = findViewById(R.id.auto_login_status);
        progress = findViewById(R.id.auto_login_progress);
        retryButton = findViewById(R.id.auto_login_retry);
        // Retry reruns start with the same intent extras.
        retryButton.setOnClickListener(v -> start());
        findViewById(R.id.auto_login_close).setOnClickListener(v -> finish());
        statusView.setText(getString(R.string.auto_login_as, getIntent().getStringExtra("extra_login_address")));
        if (getIntent().getBooleanExtra("extra_auto_login", false)) start();
    }

    private void start() {
        Intent intent = getIntent();
        String addr = intent.getStringExtra("extra_login_address");
        String password = intent.getStringExtra("extra_login_password");
        String key = intent.getStringExtra("extra_login_secret_key");
        progress.setVisibility(View.VISIBLE);
        // Disabled while a login runs, so another tap cannot start a second one until the result
        // is back.
        retryButton.setEnabled(false);
        ActivityChecks.execute(() -> {
            // A missing address or password fails without touching the accounts; a missing key is
            // allowed and only skips the import.
            String error = TextUtils.isEmpty(addr) || TextUtils.isEmpty(password) ? getString(R.string.welcome_setup_failed) : login(this, addr, password, key);
            ActivityChecks.runOnMain(() -> {
                progress.setVisibility(View.GONE);
                retryButton.setEnabled(true);
                if (error == null) {
                    startActivity(new Intent(this, ConversationListActivity.class).putExtra("from_welcome", true)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                } else {
                    statusView.setText(error);
                }
            });
        });
    }
}
