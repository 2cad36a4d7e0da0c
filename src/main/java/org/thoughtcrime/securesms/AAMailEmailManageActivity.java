/*
 * First step of changing the login e-mail. checkNewEmail trims the typed address and refuses it
 * when it is invalid or equal to the current address. It then shows a modal progress dialog and
 * calls ServerApi.checkEmailExists on a background thread. The result, or the exception message,
 * goes back on the main thread to UiActionRunnable with action 0. A RESULT_OK for request 1
 * finishes this screen as well.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.ui.BaseActivity;
import app.ui.EmailCheckResult;
import app.ui.ServerApi;
import app.ui.UiActionRunnable;
import views.ModalProgressDialog;

/** Change the login e-mail, first step: the new address must be free on the server; the bind screen (request 1) does the rest. */
public class AAMailEmailManageActivity extends BaseActivity {
    private EditText emailInput;

    public static boolean isValidEmail(String email) {
        // Null or empty fails; otherwise the whole string must match Android's EMAIL_ADDRESS
        // pattern, so callers trim first, since a trailing space would fail.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aamail_email_manage_activity);
        ((TextView) findViewById(R.id.email_manage_current)).setText(AccountHolder.getConfig(this, "configured_addr"));
        emailInput = findViewById(R.id.email_manage_new);
        findViewById(R.id.email_manage_close).setOnClickListener(v -> finish());
        findViewById(R.id.email_manage_next).setOnClickListener(v -> checkNewEmail());
        findViewById(R.id.email_manage_bind).setOnClickListener(v -> startActivity(new Intent(this, AAMailEmailManageBindActivity.class)));
    }

    private void checkNewEmail() {
        String email = emailInput.getText().toString().trim();
        if (!isValidEmail(email)) {
            showMessage(getString(R.string.verification_invalid_email));
            return;
        }
        if (email.equalsIgnoreCase(AccountHolder.getConfig(this, "configured_addr"))) {
            showMessage(getString(R.string.email_manage_same));
            return;
        }
        ModalProgressDialog progress = ModalProgressDialog.show(this, "", getString(R.string.please_wait));
        ActivityChecks.execute(() -> {
            // result stays null when the call throws, and message then holds the exception text,
            // which may itself be null.
            EmailCheckResult result = null;
            String message = null;
            try {
                result = ServerApi.checkEmailExists(email);
            } catch (Exception e) {
                message = e.getMessage();
            }
            // The dialog and views may only be touched on the main thread, so the outcome is
            // handed over there.
            ActivityChecks.runOnMain(new UiActionRunnable(this, progress, result, email, message, 0));
        });
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1 closes this screen; any other result leaves it
        // open.
        if (requestCode == 1 && resultCode == RESULT_OK) finish();
    }
}
