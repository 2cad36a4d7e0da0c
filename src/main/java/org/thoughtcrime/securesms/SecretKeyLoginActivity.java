/*
 * Takes a pasted armored secret key and a password, gets the address from the key text, and logs
 * in through SecretKeyAutoLoginActivity.login on a background thread behind a modal progress
 * dialog. The activity watches its own key field, so secretKey follows the trimmed current text.
 * SecretKeyClickListener handles the close, paste and login taps, and getAlias exposes the name
 * that a key login saved for an address.
 */
package org.thoughtcrime.securesms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import app.backup.ActivityChecks;
import app.backup.MailUtils;
import app.ui.BaseActivity;
import app.ui.SecretKeyClickListener;
import app.ui.SecretKeyDismissListener;

/** Log in by pasting the account key (its PGP secret key names the address) and the account password. */
public class SecretKeyLoginActivity extends BaseActivity implements TextWatcher {
    public static final String EXTRA_KEY_TEXT = "key_text";
    /**
     * Public so SecretKeyClickListener can reach the key field and the key text.
     */
    public EditText keyInput;
    public String secretKey;
    private EditText passwordInput;

    /** The alias a key login stored for the address (the name of the key's user id), or null. */
    public static String getAlias(String addr) {
        if (addr == null) return null;
        Context context = ApplicationContext.checkInstance();
        return context.getSharedPreferences("aamail_secret_key_login", MODE_PRIVATE).getString("alias." + addr.trim().toLowerCase(Locale.ROOT), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_key_login_activity);
        keyInput = findViewById(R.id.secret_key_input);
        passwordInput = findViewById(R.id.secret_key_password);
        // Added before the prefill below, so setting the text also fills secretKey.
        keyInput.addTextChangedListener(this);
        String keyText = getIntent().getStringExtra(EXTRA_KEY_TEXT);
        if (keyText != null) keyInput.setText(keyText.trim());
        findViewById(R.id.secret_key_close).setOnClickListener(new SecretKeyClickListener(this, 0));
        findViewById(R.id.secret_key_paste).setOnClickListener(new SecretKeyClickListener(this, 1));
        findViewById(R.id.secret_key_login).setOnClickListener(new SecretKeyClickListener(this, 2));
    }

    /** Logs in with the address of the pasted key and the typed password. */
    public void submitLogin() {
        // No key, or a key without a recognisable address, stops here before the password is
        // checked.
        String addr = secretKey == null ? null : MailUtils.extractEmailAddress(secretKey);
        if (addr == null) {
            Toast.makeText(this, R.string.secret_key_no_address, Toast.LENGTH_LONG).show();
            return;
        }
        String password = passwordInput.getText().toString();
        // Only an empty password is refused; any nonempty one is passed to login as typed, without
        // trimming.
        if (password.isEmpty()) {
            Toast.makeText(this, R.string.verification_password_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        // The last argument makes the dialog non-cancelable, so the user cannot dismiss it while
        // login runs.
        ProgressDialog progress = ProgressDialog.show(this, null, getString(R.string.please_wait), true, false);
        // Copied before the task starts, so edits to the key field during login do not change what
        // is imported.
        String key = secretKey;
        ActivityChecks.execute(() -> {
            String error = SecretKeyAutoLoginActivity.login(this, addr, password, key);
            ActivityChecks.runOnMain(() -> {
                progress.dismiss();
                if (error != null) {
                    new AlertDialog.Builder(this).setMessage(error).setPositiveButton(android.R.string.ok, null).show();
                    return;
                }
                // The list is started with a cleared task, yet this activity still shows the
                // confirmation; its dismiss listener handles what follows.
                startActivity(new Intent(this, ConversationListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                new AlertDialog.Builder(this).setMessage(getString(R.string.secret_key_logged_in, addr))
                        .setPositiveButton(android.R.string.ok, null).setOnDismissListener(new SecretKeyDismissListener(this)).show();
            });
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every change, including the prefill in onCreate, so submitLogin always reads the
        // trimmed current text.
        secretKey = s.toString().trim();
    }
}
