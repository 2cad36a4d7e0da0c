/*
 * Handles first-time setup: logging in with an address and password, the extra options menu, and
 * restoring a backup file the user picked. Slow work (configuring the core, copying the backup) is
 * handed to ActivityChecks.execute. The result comes back through ActivityChecks.runOnMain to
 * onSetupDone or to the restore listener. showProgress is shown while the work runs and disables
 * login; hideProgress recomputes the button state from the fields. An account that is already
 * configured skips this screen unless the intent asks to stay.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.b44t.messenger.DcContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.device.DeviceManager;
import app.ui.BackupRestoreListener;
import app.ui.BaseActivity;
import app.ui.WelcomeClickHandler;
import app.ui.WelcomeClickListener;
import app.ui.WelcomeEditorActionListener;
import app.ui.WelcomeFocusListener;
import app.ui.WelcomeTask;
import org.thoughtcrime.securesms.proxy.ProxySettingsActivity;
import org.thoughtcrime.securesms.relay.EditRelayActivity;

/** First screen without a configured account: log in, create an account, use a key or restore a backup. */
public class WelcomeActivity extends BaseActivity implements TextWatcher {
    public DcContext dcContext;
    public View headerView;
    public Button continueButton;
    public EditText emailInput;
    public EditText nextInput;
    private ScrollView scrollView;
    private View progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dcContext = AccountHolder.getContext(this);
        // The skip_configured_redirect extra keeps the screen open even for a configured account.
        // Otherwise a configured account goes straight on. The early return stops the layout from
        // being built for an activity that is finishing.
        if (!getIntent().getBooleanExtra("skip_configured_redirect", false) && dcContext.isConfigured() == 1) {
            continueSetup();
            return;
        }
        setContentView(R.layout.welcome_activity);
        headerView = findViewById(R.id.welcome_header);
        scrollView = findViewById(R.id.welcome_scroll);
        progress = findViewById(R.id.welcome_progress);
        emailInput = findViewById(R.id.welcome_email);
        nextInput = findViewById(R.id.welcome_password);
        continueButton = findViewById(R.id.welcome_login);
        // Both fields get the same focus, click and text listeners. The text watcher is this
        // class, so every edit ends in refreshUi.
        for (EditText input : new EditText[] {emailInput, nextInput}) {
            input.setOnFocusChangeListener(new WelcomeFocusListener(this, input));
            input.setOnClickListener(new WelcomeClickHandler(this, input, 0));
            input.addTextChangedListener(this);
        }
        emailInput.setOnEditorActionListener(new WelcomeEditorActionListener(this, 0));
        nextInput.setOnEditorActionListener(new WelcomeEditorActionListener(this, 1));
        continueButton.setOnClickListener(new WelcomeClickListener(this, 0));
        findViewById(R.id.welcome_create).setOnClickListener(new WelcomeClickListener(this, 1));
        findViewById(R.id.welcome_restore).setOnClickListener(new WelcomeClickListener(this, 2));
        findViewById(R.id.welcome_key_login).setOnClickListener(new WelcomeClickListener(this, 3));
        findViewById(R.id.welcome_more).setOnClickListener(new WelcomeClickListener(this, 5));
        // Sets the initial button state for text the fields may already hold.
        refreshUi();
        headerView.post(new WelcomeTask(this, 5));
    }

    /** Logs in with the typed address and password. */
    public void handleMainAction() {
        // Only the address is trimmed. The password is used exactly as typed.
        String addr = emailInput.getText().toString().trim();
        String password = nextInput.getText().toString();
        if (!dcContext.mayBeValidAddr(addr)) {
            Toast.makeText(this, R.string.verification_invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disables login while configuring, so a second tap cannot start another run.
        showProgress();
        ActivityChecks.execute(() -> {
            // The address and password have to be stored before configure() runs, because
            // configure() reads them from the config. The result is read on the background side
            // and handed to the main thread.
            dcContext.setConfig("addr", addr);
            dcContext.setConfig("mail_pw", password);
            dcContext.configure();
            ActivityChecks.runOnMain(() -> onSetupDone(dcContext.isConfigured() == 1));
        });
    }

    /** Restores a backup. */
    public void handleSecondaryAction() {
        new WelcomeTask(this, 1).run();
    }

    /** Login with own servers, proxy, help and, with other accounts, the account switcher. */
    public void handleMoreAction() {
        boolean others = DeviceManager.canStartWithoutAccount(this);
        String[] items = {getString(R.string.welcome_manual_login), getString(R.string.welcome_proxy), getString(R.string.welcome_help),
                getString(R.string.welcome_switch_account)};
        // Without other accounts, copyOf keeps only the first three entries and drops the
        // switch-account entry. Indexes 0 to 2 mean the same thing in both lists, so the last
        // branch is reached only with the full list.
        new AlertDialog.Builder(this).setItems(others ? items : java.util.Arrays.copyOf(items, 3), (dialog, which) -> {
            if (which == 0) startActivity(new Intent(this, EditRelayActivity.class).putExtra("from_welcome", true));
            else if (which == 1) startActivity(new Intent(this, ProxySettingsActivity.class));
            else if (which == 2) startActivity(new Intent(this, LocalHelpActivity.class));
            else DeviceManager.open(this, true);
        }).show();
    }

    /** Opens the conversation list once the account is set up. */
    public void continueSetup() {
        // CLEAR_TASK with NEW_TASK empties the back stack, so Back from the chat list does not
        // return to this screen.
        startActivity(new Intent(this, ConversationListActivity.class).putExtra("from_welcome", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /** Ends a setup step: continues when the account is configured, else shows the core's error. */
    public void onSetupDone(boolean configured) {
        if (configured) {
            new WelcomeTask(this, 3).run();
            return;
        }
        hideProgress();
        String error = dcContext.getLastError();
        // An empty core error falls back to a generic failure message.
        Toast.makeText(this, error.isEmpty() ? getString(R.string.welcome_setup_failed) : error, Toast.LENGTH_LONG).show();
    }

    /** Login is offered once both fields hold text. */
    public void refreshUi() {
        // An address made only of spaces counts as empty, while any password character counts.
        // Example: "  " with password "x" leaves the button disabled.
        continueButton.setEnabled(emailInput.getText().toString().trim().length() > 0 && nextInput.getText().length() > 0);
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
        continueButton.setEnabled(false);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
        // Does not simply enable the button; it asks refreshUi, so the button comes back only when
        // both fields hold text.
        refreshUi();
    }

    /** Scrolls the form so the focused field shows above the keyboard. */
    public void onInputFocused(EditText input) {
        // Waits 200 ms, then scrolls so the field's top edge is at the top of the visible area.
        scrollView.postDelayed(() -> scrollView.smoothScrollTo(0, input.getTop()), 200);
    }

    public void focusInput(EditText input) {
        input.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(input, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results for any other request code, a cancelled pick, and a result without a
        // uri.
        if (requestCode != 20574 || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        showProgress();
        ActivityChecks.execute(() -> {
            File file = new File(getCacheDir(), "restore.tar");
            // The picked content is copied into restore.tar in the cache directory, replacing any
            // earlier copy. try-with-resources closes both streams before the restore starts.
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (Exception e) {
                // Any error while copying ends through onSetupDone(false). That hides the progress
                // and shows the core's last error or the generic message.
                ActivityChecks.runOnMain(() -> onSetupDone(false));
                return;
            }
            // Restoring starts on the main thread with the path of the copy.
            ActivityChecks.runOnMain(() -> new BackupRestoreListener(12, this, file.getAbsolutePath()).onClick(null, -1));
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
        refreshUi();
    }
}
