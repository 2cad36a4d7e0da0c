/*
 * Performs one sign-up network step off the main thread and reports the outcome to the
 * verification screen on the main thread. Kind 0 posts the address and gets a request token back.
 * Kind 2 posts the activity's stored request id together with the entered code and gets a
 * verification token. Kind 1 registers with the password and the values held by the activity, then
 * saves the returned address and the password in the account and configures it. Each branch turns
 * its failures into one message string, which stays null when nothing failed.
 */
package app.ui;

import com.b44t.messenger.DcContext;

import org.json.JSONObject;
import org.thoughtcrime.securesms.AccountCreationVerificationActivity;
import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;
import app.backup.ActivityChecks;

/** Sign-up step off the main thread, by kind: 0 requests a code for the address, 1 registers with the password, 2 checks the code. */
public final class VerificationTask implements Runnable {
    public final AccountCreationVerificationActivity activity;
    public final String value;
    public final int kind;

    public VerificationTask(AccountCreationVerificationActivity activity, String value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                String id = null;
                String error = null;
                try {
                    JSONObject response = new JSONObject(ServerApi.postToServer("/register-code", new JSONObject().put("address", value)));
                    id = response.optString("token");
                    // optString returns an empty string for a missing token, so a reply that
                    // reports success but carries no token still counts as a failure.
                    if (!response.optBoolean("success") || id.isEmpty()) error = failure(response);
                } catch (Exception e) {
                    error = errorText(e);
                }
                // Copied into final locals because the lambda runs later on the main thread and
                // can capture only effectively final values.
                String requestId = id;
                String message = error;
                ActivityChecks.runOnMain(() -> activity.onCodeRequested(value, requestId, message));
                return;
            }
            case 1: {
                String error = null;
                try {
                    String email = activity.requestedEmail;
                    JSONObject body = new JSONObject().put("address", email).put("password", value)
                            .put("request_id", activity.requestId).put("verification_token", activity.verificationToken);
                    FinderDetector result = ServerApi.postWithRetry(email, body.toString(), false);
                    if (!result.success) {
                        // When the result has no error object, or it prints as empty, the generic
                        // setup-failed text is shown instead.
                        error = result.source == null || result.source.toString().isEmpty() ? activity.getString(R.string.welcome_setup_failed) : result.source.toString();
                    } else {
                        DcContext dcContext = AccountHolder.getContext(activity);
                        // The stored address is the one the server returned in items, not the
                        // e-mail the user entered.
                        dcContext.setConfig("addr", String.valueOf(result.items));
                        dcContext.setConfig("mail_pw", value);
                        dcContext.configure();
                        // Any configured state other than 1 reports the core's last error as the
                        // message.
                        if (dcContext.isConfigured() != 1) error = dcContext.getLastError();
                    }
                } catch (Exception e) {
                    error = errorText(e);
                }
                String message = error;
                ActivityChecks.runOnMain(() -> activity.onRegistered(message));
                return;
            }
            // Every kind other than 0 and 1 runs the code check.
            default: {
                String token = null;
                String error = null;
                try {
                    JSONObject response = new JSONObject(ServerApi.postToServer("/register-code-verify",
                            new JSONObject().put("token", activity.requestId).put("code", value)));
                    if (response.optBoolean("success")) token = response.optString("verification_token");
                    else error = failure(response);
                } catch (Exception e) {
                    error = errorText(e);
                }
                String verified = token;
                String message = error;
                ActivityChecks.runOnMain(() -> activity.onCodeVerified(value, verified, message));
            }
        }
    }

    private String errorText(Exception e) {
        // Exceptions without a message fall back to the generic network error text.
        return e.getMessage() != null ? e.getMessage() : activity.getString(R.string.network_error);
    }

    private String failure(JSONObject response) {
        String error = response.optString("error");
        // A missing or empty error field becomes the generic network error text.
        return error.isEmpty() ? activity.getString(R.string.network_error) : error;
    }
}
