/*
 * Starts deletion of the current account on the server in two steps. The send view disables itself
 * and runs DispatchTask 27 with the configured address. onCodeRequested takes that request's
 * outcome: it enables the view again and stores the verification id. DeleteAccountClickListener
 * gets this activity for the close and confirm views, told apart by 0 and 1.
 */
package org.thoughtcrime.securesms;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.data.DispatchTask;
import app.ui.BaseActivity;
import app.ui.DeleteAccountClickListener;

/** Account deletion on the server: request a code for the account's address, then confirm with it. */
public class AAMailDeleteAccountActivity extends BaseActivity {
    public static int MODE;
    public EditText codeInput;
    public String verificationId;
    private TextView sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aamail_delete_account_activity);
        String address = AccountHolder.getConfig(this, "configured_addr");
        ((TextView) findViewById(R.id.delete_account_address)).setText(address);
        codeInput = findViewById(R.id.delete_account_code);
        sendButton = findViewById(R.id.delete_account_send_code);
        sendButton.setOnClickListener(v -> {
            // The view stays disabled until onCodeRequested runs, so a second tap cannot start
            // another request while one is still pending.
            sendButton.setEnabled(false);
            ActivityChecks.execute(new DispatchTask(27, this, address));
        });
        findViewById(R.id.delete_account_close).setOnClickListener(new DeleteAccountClickListener(this, 0));
        findViewById(R.id.delete_account_confirm).setOnClickListener(new DeleteAccountClickListener(this, 1));
    }

    /** Result of the code request: the id to confirm with, or the error. */
    public void onCodeRequested(String error, String id) {
        sendButton.setEnabled(true);
        // A null error means success; verificationId is replaced by the newest id.
        if (error == null) {
            verificationId = id;
            showMessage(getString(R.string.verification_code_sent));
        } else {
            showMessage(error);
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
