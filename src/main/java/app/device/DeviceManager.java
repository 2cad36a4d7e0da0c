package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.backup.ActivityChecks;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.ApplicationContext;

/**
 * Which of the device's accounts is in use: switching between them, adding one, and what the app
 * does when the selected account cannot be used.
 */
public final class DeviceManager {

    private static DeviceManager instance;

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    private static DcAccounts accounts() {
        ApplicationContext.ensureInitialized();
        return ApplicationContext.dcAccounts;
    }

    /** Whether the accounts are there and one of them is selected. */
    public static boolean isAvailable(Context context) {
        return accounts().getSelectedAccount().isOk();
    }

    /**
     * Whether a screen may open while the selected account is not configured: true while an
     * account is being added next to a configured one the user can go back to.
     */
    public static boolean canStartWithoutAccount(Context context) {
        DcAccounts dcAccounts = accounts();
        int selected = dcAccounts.getSelectedAccount().getAccountId();
        for (int id : dcAccounts.getAll()) {
            if (id != selected && dcAccounts.getAccount(id).isConfigured() == 1) {
                return true;
            }
        }
        return false;
    }

    /** Selects the account and starts its IO; false for an unknown or signed-out account. */
    public static boolean switchAccount(Context context, int accountId) {
        DcAccounts dcAccounts = accounts();
        if (DcAccounts.isSignedOut(accountId) || !dcAccounts.selectAccount(accountId)) {
            return false;
        }
        dcAccounts.startIo();
        return true;
    }

    /** {@link #switchAccount} on a background thread. */
    public static void switchAccountInBackground(Context context, int accountId) {
        Context appContext = context.getApplicationContext();
        ActivityChecks.execute(() -> switchAccount(appContext, accountId));
    }

    /** Makes the account the selected one if it can be used; true when it is selected afterwards. */
    public boolean isAccountReady(Activity activity, int accountId) {
        DcContext account = accounts().getAccount(accountId);
        return account.isOk() && switchAccount(activity, accountId);
    }

    /**
     * Asks before a new account replaces the configured one in use. On OK a new, empty account is
     * added and selected and then the task runs; cancel keeps everything as it was.
     */
    public void runWithConfirmation(Activity activity, Runnable task) {
        new AlertDialog.Builder(activity)
                .setMessage("Add a new account? The current account stays on this device; you can switch back to it.")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    accounts().addAccount();
                    task.run();
                })
                .show();
    }

    /**
     * Starts creating an account: in the given unconfigured account, or in a new one for 0. The
     * account is selected and the welcome screen opens for it.
     */
    public void beginAccountCreation(Activity activity, int accountId) {
        DcAccounts dcAccounts = accounts();
        int id = accountId != 0 ? accountId : dcAccounts.addAccount();
        dcAccounts.selectAccount(id);
        Intent intent = new Intent();
        intent.setClassName(activity, "org.thoughtcrime.securesms.WelcomeActivity");
        intent.putExtra("skip_configured_redirect", true);
        activity.startActivity(intent);
    }

    /**
     * The selected account (or accountId) cannot be used: the first other usable account is
     * selected, else a new empty one is added, and the app starts over from its launcher screen.
     */
    public void handleAccountError(Activity activity, int accountId) {
        DcAccounts dcAccounts = accounts();
        int broken = accountId != 0 ? accountId : dcAccounts.getSelectedAccount().getAccountId();
        boolean switched = false;
        for (int id : dcAccounts.getAll()) {
            if (id != broken && dcAccounts.getAccount(id).isOk() && switchAccount(activity, id)) {
                switched = true;
                break;
            }
        }
        if (!switched) {
            dcAccounts.addAccount();
        }
        restart(activity);
    }

    /**
     * After an account was removed without a switch: if no usable account is selected any more
     * the account error is handled; otherwise, with restart set, the app starts over.
     */
    public void onAccountSwitchFailed(Activity activity, boolean restart) {
        if (!accounts().getSelectedAccount().isOk()) {
            handleAccountError(activity, 0);
        } else if (restart) {
            restart(activity);
        }
    }

    /**
     * Shows the accounts to choose from, the selected one marked; choosing another switches to it
     * and starts the app over. Unless selectOnly is set, a last entry adds an account.
     */
    public static void open(Activity activity, boolean selectOnly) {
        // On the chat list, the account dialog's rows switch through ClickDispatcher kind 12.
        if (!selectOnly && activity instanceof org.thoughtcrime.securesms.ConversationListActivity) {
            new accountpicker.AccountSelectionDialog().show(((org.thoughtcrime.securesms.ConversationListActivity) activity).getSupportFragmentManager(), "accounts");
            return;
        }
        DcAccounts dcAccounts = accounts();
        int[] ids = dcAccounts.getAll();
        int selected = dcAccounts.getSelectedAccount().getAccountId();
        String[] names = new String[ids.length + (selectOnly ? 0 : 1)];
        for (int i = 0; i < ids.length; i++) {
            DcContext account = dcAccounts.getAccount(ids[i]);
            String addr = account.getConfig("configured_addr");
            String name = addr.isEmpty() ? "Account " + ids[i] : account.getName();
            names[i] = (ids[i] == selected ? "\u2713 " : "") + name;
        }
        if (!selectOnly) {
            names[ids.length] = "Add account";
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    if (which == ids.length) {
                        getInstance().beginAccountCreation(activity, 0);
                    } else if (ids[which] != selected) {
                        if (switchAccount(activity, ids[which])) {
                            restart(activity);
                        } else {
                            Toast.makeText(activity, "Cannot switch to this account", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    /** Closes the app's screens and opens the launcher screen, which routes by the selected account. */
    private static void restart(Activity activity) {
        Intent intent = new Intent().setClassName(activity, "org.thoughtcrime.securesms.RoutingActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finishAffinity();
    }
}
