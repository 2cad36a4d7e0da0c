/*
 * Binds a recovery e-mail to the account and, when the new_email extra is present, then changes
 * the login address. sendCode calls ServerApi.bindRecoveryEmail on a background thread and keeps
 * the returned token in sentCode. BindClickListener gets this activity for the close, submit and
 * skip views. onRecoveryVerified and onEmptyEmail take the outcome of the code check and of an
 * empty recovery address. changeEmail sends the old and new addresses, with the current and new
 * passwords, to DispatchTask 29. One progress dialog field is shared by these steps and is
 * dismissed by hideLoading.
 */
package org.thoughtcrime.securesms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.data.DispatchTask;
import app.results.RecoveryResult;
import app.ui.AccountServerResult;
import app.ui.BaseActivity;
import app.ui.BindClickListener;
import app.ui.ServerApi;
import views.ModalProgressDialog;

/**
 * Binds a recovery e-mail (code sent to it, then verified). With extra new_email it also changes the
 * login address afterwards, or at once when no recovery e-mail is given.
 */
public class AAMailEmailManageBindActivity extends BaseActivity {
    public static int MODE;
    public EditText emailInput;
    public EditText codeInput;
    public String sentCode;
    public ModalProgressDialog progressDialog;
    public String oldAddress;
    public String newAddress;
    public String newPassword;
    private EditText newPasswordInput;

    public static String readInput(EditText input) {
        // A null editable reads as an empty string; spaces around the text are trimmed.
        return input.getText() == null ? "" : input.getText().toString().trim();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aamail_email_manage_bind_activity);
        oldAddress = AccountHolder.getConfig(this, "configured_addr");
        // Null when the extra is absent, which limits the screen to binding a recovery e-mail.
        newAddress = getIntent().getStringExtra("new_email");
        emailInput = findViewById(R.id.bind_email);
        codeInput = findViewById(R.id.bind_code);
        newPasswordInput = findViewById(R.id.bind_new_password);
        TextView title = findViewById(R.id.bind_title);
        if (newAddress != null) {
            title.setText(getString(R.string.bind_change_title, newAddress));
        } else {
            // The new-password field only matters for an address change, so it is hidden
            // otherwise.
            newPasswordInput.setVisibility(View.GONE);
        }
        findViewById(R.id.bind_close).setOnClickListener(new BindClickListener(this, 0));
        findViewById(R.id.bind_submit).setOnClickListener(new BindClickListener(this, 1));
        findViewById(R.id.bind_skip).setOnClickListener(new BindClickListener(this, 2));
        findViewById(R.id.bind_send_code).setOnClickListener(v -> sendCode());
    }

    private void sendCode() {
        String recovery = readInput(emailInput);
        // Reuses the first step's check, so the same pattern rules apply to the recovery address.
        if (!AAMailEmailManageActivity.isValidEmail(recovery)) {
            showMessage(getString(R.string.verification_invalid_email));
            return;
        }
        // The password is read on the main thread, before the background call starts.
        String password = readPassword();
        progressDialog = ModalProgressDialog.show(this, "", getString(R.string.please_wait));
        ActivityChecks.execute(() -> {
            String error = null;
            String token = null;
            try {
                AccountServerResult result = ServerApi.bindRecoveryEmail(oldAddress, recovery, password);
                // A failed result with no error text leaves both token and error null, which later
                // shows the generic network error.
                if (result.success) token = result.token;
                else error = result.error;
            } catch (Exception e) {
                error = e.getMessage();
            }
            // Copied into effectively final locals because the lambda below cannot capture the
            // reassigned variables.
            String message = error;
            String code = token;
            ActivityChecks.runOnMain(() -> {
                // hideLoading runs first on either outcome, so the dialog does not outlive the
                // request.
                hideLoading();
                if (code != null) {
                    sentCode = code;
                    showMessage(getString(R.string.verification_code_sent));
                } else {
                    showMessage(TextUtils.isEmpty(message) ? getString(R.string.network_error) : message);
                }
            });
        });
    }

    /** Result of the code check: a bound recovery e-mail, then the address change when one is pending. */
    public void onRecoveryVerified(RecoveryResult result, String error) {
        if (result != null && result.success) {
            showMessage(getString(R.string.bind_done));
            // On success with a pending new address the dialog stays open, because changeEmail
            // reuses a dialog that is still showing.
            if (newAddress != null) {
                changeEmail();
            } else {
                hideLoading();
                setResult(RESULT_OK);
                finish();
            }
        } else {
            hideLoading();
            // The error text is chosen in this order: the result's own error, then the passed
            // error text, then the generic network error.
            showMessage(result != null && !TextUtils.isEmpty(result.error) ? result.error : TextUtils.isEmpty(error) ? getString(R.string.network_error) : error);
        }
    }

    /** No recovery e-mail: changes the address when one is pending, else asks for one. */
    public void onEmptyEmail() {
        if (newAddress != null) {
            changeEmail();
        } else {
            showMessage(getString(R.string.bind_enter_email));
        }
    }

    private void changeEmail() {
        String password = readPassword();
        String typed = newPasswordInput.getText().toString();
        // An empty new-password field keeps the current password, so in that case the same
        // password is sent as both password and new_password.
        newPassword = typed.isEmpty() ? password : typed;
        // A new dialog is opened only when none is showing, so one left open from the verify step
        // is reused rather than stacked.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ModalProgressDialog.show(this, "", getString(R.string.please_wait));
        }
        try {
            JSONObject request = new JSONObject().put("old_email", oldAddress).put("password", password)
                    .put("new_email", newAddress).put("new_password", newPassword);
            ActivityChecks.execute(new DispatchTask(29, this, request));
        } catch (Exception e) {
            // Any failure while building or queueing the request closes the dialog and shows the
            // exception text.
            hideLoading();
            showMessage(e.toString());
        }
    }

    /** The account's current password. */
    public String readPassword() {
        String password = AccountHolder.getConfig(this, "configured_mail_pw");
        // An empty configured_mail_pw falls back to mail_pw.
        return password.isEmpty() ? AccountHolder.getConfig(this, "mail_pw") : password;
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // Nothing happens when no view has focus, since there is no window token to hide the
        // keyboard from.
        if (focus != null) ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field after dismiss lets changeEmail's null check open a fresh dialog
            // next time.
            progressDialog = null;
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
