package app.ui;

import android.content.Context;
import android.util.Log;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import accounts.AccountHolder;

/** Account sync that leaves signed-out accounts alone. */
public final class AccountProfileSync {

    private AccountProfileSync() {
    }

    /**
     * Syncs the profile nickname and the contact remarks of one account, unless it is signed out,
     * missing or not configured; failures are only logged.
     */
    public static void syncAccount(int accountId, Context context, String source, boolean force) {
        if (DcAccounts.isSignedOut(accountId)) {
            return;
        }
        DcAccounts accounts = AccountHolder.getAccounts(context);
        DcContext dcContext = accounts == null ? null : accounts.getAccount(accountId);
        if (dcContext == null || !dcContext.isOk() || dcContext.isConfigured() != 1) {
            return;
        }
        try {
            AaMailProfileSync.syncProfile(context, dcContext, force, source);
            ContactNotesSync.syncRemarks(context, dcContext, force, source);
        } catch (Exception e) {
            Log.w("AAMailProfileSync", "account sync failed: " + e.getClass().getSimpleName());
        }
    }
}
