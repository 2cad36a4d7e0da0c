/*
 * Runnable that holds one account id, a nickname and an action code, and dispatches on that code
 * when run. It can run a profile sync through AccountProfileSync, upload the nickname through
 * AaMailProfileSync using the account's DcContext, or show an invalid-login notice through
 * AccountNotifier.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import accounts.AccountHolder;
import app.session.AccountNotifier;

/**
 * Background task for one account: 0 syncs the account, 1 uploads the nickname,
 * anything else reports that the login is no longer valid.
 */
public final class AccountSyncTask implements Runnable {
    public final Context context;
    public final int accountId;
    public final String nickname;
    public final int action;

    public AccountSyncTask(Context context, int accountId, String nickname, int action) {
        this.context = context;
        this.accountId = accountId;
        this.nickname = nickname;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action){
            case 0:
                AccountProfileSync.syncAccount(accountId, context, nickname, false);
                break;
            case 1:
                // The upload goes ahead only if the account holder and the account both exist and
                // isOk passes. Otherwise the case breaks out without touching the pending-upload
                // flag.
                DcAccounts accounts = AccountHolder.getAccounts(context);
                DcContext dcContext = null;
                if (accounts != null) {
                    DcContext account = accounts.getAccount(accountId);
                    if (account != null && account.isOk()) {
                        dcContext = account;
                    }
                }
                if (dcContext == null) {
                    break;
                }
                // An automatic or empty nickname is never sent, but it clears the pending-upload
                // flag just as a successful upload does.
                if (AaMailProfileSync.isAutoNickname(dcContext, nickname)) {
                    AaMailProfileSync.setPendingUpload(accountId, context, false);
                    Log.i("AAMailProfileSync", "nickname not uploaded (auto/empty), acc=" + accountId);
                } else {
                    // A non-null return from uploadNickname counts as success. On null the pending
                    // flag is left as it was, which the warning below calls a pending retry.
                    boolean uploadResult = AaMailProfileSync.uploadNickname(context, dcContext, nickname) != null;
                    if (uploadResult) {
                        AaMailProfileSync.setPendingUpload(accountId, context, false);
                        Log.i("AAMailProfileSync", "nickname uploaded, acc=" + accountId);
                    } else {
                        Log.w("AAMailProfileSync", "nickname upload failed, pending retry, acc=" + accountId);
                    }
                }
                break;
            default:
                // Every code other than 0 and 1 lands here, negative values included.
                AccountNotifier.showAccountInvalid(context, accountId, nickname, "账号登录已失效，请用账号密钥重新登录");
                break;
        }
    }
}
