/*
 * Takes the address typed for a new account and rejects it locally if it doesn't match the e-mail
 * pattern or fails the account context's own test. Otherwise it asks the server in the background
 * whether the address is already taken. Back on the main thread the button is re-enabled, and
 * either a toast shows the error or the verification screen opens with the address as its "email"
 * extra.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.ui.BaseActivity;
import app.ui.EmailCheckResult;
import app.ui.ServerApi;

/** Sign-up, first step: the address for the new account, checked with the server before verification. */
public class AccountCreationEntryActivity extends BaseActivity {
    private EditText emailInput;
    private View nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_creation_entry_activity);
        emailInput = findViewById(R.id.account_creation_email);
        nextButton = findViewById(R.id.account_creation_next);
        nextButton.setOnClickListener(v -> checkAddress());
        findViewById(R.id.account_creation_close).setOnClickListener(v -> finish());
    }

    private void checkAddress() {
        String email = emailInput.getText().toString().trim();
        // Both local checks run before any network call, so malformed input never reaches the
        // server.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || !AccountHolder.getContext(this).mayBeValidAddr(email)) {
            Toast.makeText(this, R.string.verification_invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so repeated taps can't start parallel checks. Every outcome below turns it back
        // on.
        nextButton.setEnabled(false);
        ActivityChecks.execute(() -> {
            String error;
            try {
                EmailCheckResult result = ServerApi.checkEmailExists(email);
                // A failed request shows its own message, or the generic network error when that
                // message is empty. A successful request that finds the address taken shows
                // address_taken. Null means the address is free.
                error = !result.success ? (result.message.isEmpty() ? getString(R.string.network_error) : result.message)
                        : result.exists ? getString(R.string.address_taken) : null;
            } catch (Exception e) {
                // An exception also becomes an error text, so the button is re-enabled even when
                // the request throws.
                error = e.getMessage() != null ? e.getMessage() : getString(R.string.network_error);
            }
            // Copied into a final local because the lambda can't capture error, which is assigned
            // in more than one branch.
            String message = error;
            ActivityChecks.runOnMain(() -> {
                nextButton.setEnabled(true);
                if (message != null) {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(this, AccountCreationVerificationActivity.class).putExtra("email", email));
                }
            });
        });
    }
}
