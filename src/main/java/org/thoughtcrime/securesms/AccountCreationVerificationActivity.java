/*
 * Runs the second sign-up step around public fields and callbacks. Requesting a code starts a
 * VerificationTask on a new thread with the address. onCodeRequested stores the request id and
 * starts a VerificationCountdownTimer, and onCountdownFinished restores the send button. Typing a
 * six-character code after a request starts a second task, and its answer is kept only while it
 * still matches the field. onRegistered ends the flow.
 */
package org.thoughtcrime.securesms;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.BaseActivity;
import app.ui.VerificationClickListener;
import app.ui.VerificationCountdownTimer;
import app.ui.VerificationTask;

/** Sign-up, second step: request and enter the code for the address, choose a password, create the account. */
public class AccountCreationVerificationActivity extends BaseActivity implements TextWatcher {
    public EditText emailInput;
    public EditText passwordInput;
    public EditText codeInput;
    public TextView countdownView;
    public VerificationCountdownTimer countdownTimer;
    public boolean canSubmit;
    public String requestId;
    public String requestedEmail;
    public String verificationToken;
    public String verificationCode;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_creation_verification_activity);
        emailInput = findViewById(R.id.verification_email);
        passwordInput = findViewById(R.id.verification_password);
        codeInput = findViewById(R.id.verification_code);
        countdownView = findViewById(R.id.verification_send_code);
        CheckBox terms = findViewById(R.id.verification_terms);
        // Prefills the address carried over from the entry step; without the extra the field
        // starts empty.
        String email = getIntent().getStringExtra("email");
        if (email != null) emailInput.setText(email);
        // canSubmit only ever mirrors the terms checkbox.
        terms.setOnCheckedChangeListener((button, checked) -> canSubmit = checked);
        codeInput.addTextChangedListener(this);
        countdownView.setOnClickListener(v -> requestCode());
        // The close and submit listeners are the same class and differ only by kind: 0 for close,
        // 1 for submit.
        findViewById(R.id.verification_close).setOnClickListener(new VerificationClickListener(this, 0));
        findViewById(R.id.verification_submit).setOnClickListener(new VerificationClickListener(this, 1));
    }

    private void requestCode() {
        String email = emailInput.getText().toString().trim();
        // Only the e-mail pattern is checked here, not the account context test used in the entry
        // step.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.verification_invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled until onCodeRequested reports an error or onCountdownFinished runs.
        countdownView.setEnabled(false);
        // Kind 0 of VerificationTask receives the address; kind 2 in afterTextChanged receives the
        // typed code instead.
        new Thread(new VerificationTask(this, email, 0)).start();
    }

    /** Result of the code request: the request id starts the 60 s countdown, an error re-enables the button. */
    public void onCodeRequested(String email, String id, String error) {
        if (error != null) {
            countdownView.setEnabled(true);
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            return;
        }
        requestId = id;
        requestedEmail = email;
        // A new request drops any token from an earlier code, so only a code checked after this
        // request carries one.
        verificationToken = null;
        // The timer is kept in countdownTimer so that onDestroy can cancel it.
        countdownTimer = new VerificationCountdownTimer(this);
        countdownTimer.start();
        Toast.makeText(this, R.string.verification_code_sent, Toast.LENGTH_SHORT).show();
    }

    /** Result of checking the typed code: a token marks it verified. */
    public void onCodeVerified(String code, String token, String error) {
        // Drops answers for a code the field no longer holds, which happens when the user kept
        // typing while the check ran. afterTextChanged has already cleared the fields for the
        // newer text.
        if (!code.equals(codeInput.getText().toString().trim())) return;
        verificationCode = code;
        verificationToken = token;
        // The code and token are stored before any error is shown.
        if (error != null) Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    public void onCountdownFinished() {
        countdownView.setText(R.string.verification_send_code);
        countdownView.setEnabled(true);
    }

    public void showProgress(String message) {
        progressDialog = ProgressDialog.show(this, null, message, true, false);
    }

    /** Result of the registration: opens the conversation list, or shows why it failed. */
    public void onRegistered(String error) {
        // The dialog is dismissed on success and on failure. It is null when showProgress was
        // never called.
        if (progressDialog != null) progressDialog.dismiss();
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            return;
        }
        // Clearing the task leaves the conversation list as the only screen, so back can't return
        // to sign-up.
        startActivity(new Intent(this, ConversationListActivity.class).putExtra("from_welcome", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public void onDestroy() {
        if (countdownTimer != null) countdownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String code = s.toString().trim();
        // Every edit clears the earlier result first, so a token never outlives a change to the
        // code.
        verificationToken = null;
        verificationCode = null;
        // A check starts only for exactly six characters and only after a request has set
        // requestId. Typing "12345" sends nothing; the sixth character starts the check.
        if (code.length() == 6 && !TextUtils.isEmpty(requestId)) {
            new Thread(new VerificationTask(this, code, 2)).start();
        }
    }
}
