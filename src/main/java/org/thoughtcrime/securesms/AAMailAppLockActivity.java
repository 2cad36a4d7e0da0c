/*
 * Guards an account with a second password. The account id comes from the lock_id extra and
 * defaults to the current account. AppLockStore.lockScreenActive stays true from onCreate until
 * onDestroy. A correct password resets the fail counter, marks the lock unlocked and returns
 * RESULT_OK. A wrong one raises the counter stored under fails.<id>, and when wiping is on, the
 * third failure removes the account and restarts at RoutingActivity. Back returns 7001, or, from
 * the delete page, goes back to the password page.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.ui.AaMailHelper;
import app.ui.AppLockScreenClickListener;
import app.ui.AppLockStore;
import app.ui.BaseActivity;
import app.ui.EditorActionHandler;

/** Lock screen of an account's second password (extra lock_id): unlock, close (result 7001) or remove the lock with the key. */
public class AAMailAppLockActivity extends BaseActivity {
    public static final String EXTRA_LOCK_ID = "lock_id";
    public int lockId;
    public boolean deletePageShown;
    private EditText passwordInput;
    private TextView errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockId = getIntent().getIntExtra(EXTRA_LOCK_ID, AccountHolder.getContext(this).getAccountId());
        // Stays true until onDestroy, including while the delete page is shown.
        AppLockStore.lockScreenActive = true;
        showMainContent();
    }

    /** Builds the password page again, as after leaving the delete page. */
    public void showMainContent() {
        // Each call inflates a fresh layout, so the input and error view fields are fetched again
        // and any typed text is lost.
        setContentView(R.layout.aamail_app_lock_activity);
        passwordInput = findViewById(R.id.app_lock_password);
        errorView = findViewById(R.id.app_lock_error);
        // The number passed with each view tells AppLockScreenClickListener which action it runs;
        // every listener gets this activity.
        findViewById(R.id.app_lock_close).setOnClickListener(new AppLockScreenClickListener(this, 1));
        findViewById(R.id.app_lock_unlock).setOnClickListener(new AppLockScreenClickListener(this, 0));
        findViewById(R.id.app_lock_forgot).setOnClickListener(new AppLockScreenClickListener(this, 2));
        passwordInput.setOnEditorActionListener(new EditorActionHandler(this, 0));
        ((TextView) findViewById(R.id.app_lock_account)).setText(AccountHolder.getAccounts(this).getAccount(lockId).getConfig("configured_addr"));
    }

    public void onPrimaryButtonClick() {
        submitPassword();
    }

    /** Checks the password; three wrong tries wipe the account when the wipe switch is on. */
    public void submitPassword() {
        String password = passwordInput.getText().toString();
        // An empty entry shows a hint and does not count as a failed try.
        if (password.isEmpty()) {
            showError(getString(R.string.app_lock_enter_password));
            return;
        }
        if (AppLockStore.verifyPassword(lockId, this, password)) {
            // On success, the stored fail count goes back to 0 before the lock is marked unlocked.
            AppLockStore.saveFailCount(this, 0, lockId);
            AppLockStore.markUnlocked(lockId);
            setResult(RESULT_OK);
            finish();
            return;
        }
        // The count is read from the aamail_applock preferences key fails.<lockId>, plus this try;
        // after two earlier failures this gives 3, and saveFailCount then stores it.
        int fails = getSharedPreferences("aamail_applock", MODE_PRIVATE).getInt("fails." + lockId, 0) + 1;
        AppLockStore.saveFailCount(this, fails, lockId);
        passwordInput.setText("");
        // With wiping on, a count of 3 or more wipes at once; otherwise the message shows the
        // tries left, e.g. 3 - 1 = 2 after the first wrong password.
        if (AppLockStore.isWipeEnabled(this, lockId) && fails >= 3) {
            wipeAccount();
        } else {
            showError(AppLockStore.isWipeEnabled(this, lockId)
                    ? getString(R.string.app_lock_wrong_wipe, 3 - fails) : getString(R.string.app_lock_wrong));
        }
    }

    private void wipeAccount() {
        DcAccounts accounts = AccountHolder.getAccounts(this);
        DcContext dcContext = accounts.getAccount(lockId);
        // The snapshot is taken from the account's context while it still exists, before
        // removeAccount deletes the account; the lock settings are cleared after that.
        AccountHolder.getAccountRegistry(this).unregisterAccount(lockId);
        AaMailHelper.wipeAccount(this, lockId, AaMailHelper.snapshotAccount(dcContext));
        accounts.removeAccount(lockId);
        AppLockStore.clearAppLock(this, lockId);
        showMessage(getString(R.string.app_lock_wiped));
        // NEW_TASK together with CLEAR_TASK drops every activity of the task, so no screen of the
        // removed account is left on the back stack.
        startActivity(new Intent(this, RoutingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    public void showError(String message) {
        // On the delete page, or before a layout has set errorView, errors go to a toast because
        // the inline error view is not on screen.
        if (deletePageShown || errorView == null) {
            showMessage(message);
        } else {
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public int dp(float value) {
        // Converts dp to whole pixels by rounding: 4 dp at density 2.75 gives 11 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public View createTextButton(String text, String color) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(Color.parseColor(color));
        button.setTextSize(16.0f);
        button.setGravity(android.view.Gravity.CENTER_VERTICAL);
        button.setPadding(dp(4.0f), 0, dp(4.0f), 0);
        button.setClickable(true);
        return button;
    }

    /** Full width, the given height in pixels (or a LayoutParams constant), topMargin in dp. */
    public LinearLayout.LayoutParams fullWidthParams(int height, int topMargin) {
        // Only the top margin is converted from dp; the height is passed on as given.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        params.topMargin = dp(topMargin);
        return params;
    }

    /** A rounded rectangle (radius in dp) filled with color, with a 1dp stroke unless stroke is 0. */
    public GradientDrawable roundedBackground(float radius, int color, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(radius));
        drawable.setColor(color);
        // stroke is also the stroke colour, so 0 means no border, and a fully transparent border
        // cannot be asked for.
        if (stroke != 0) drawable.setStroke(dp(1.0f), stroke);
        return drawable;
    }

    @Override
    public void onBackPressed() {
        // Back from the delete page rebuilds the password page instead of leaving the activity.
        if (deletePageShown) {
            deletePageShown = false;
            showMainContent();
        } else {
            // 7001 is neither RESULT_OK nor RESULT_CANCELED, so the caller can tell a closed lock
            // screen apart from an unlock or a plain cancel.
            setResult(7001);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, undoing the flag that onCreate set.
        AppLockStore.lockScreenActive = false;
        super.onDestroy();
    }
}
